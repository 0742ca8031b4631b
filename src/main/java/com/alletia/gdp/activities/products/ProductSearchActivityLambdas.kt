package com.alletia.gdp.activities.products

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue

/**
 * Holds the scan icon and a loading indicator shown through AnimatedVisibility.
 */
object ProductSearchActivityLambdas {
  /**
   * The content description is a fixed literal, not a string resource, so it is not localised.
   */
  internal val scanIcon: @Composable () -> Unit = {
    Image(
      painterResource(R.drawable.icon_scan),
      contentDescription = "Scan"
    )
  }

  // Small centered loading indicator
  internal val searchingIndicator: @Composable AnimatedVisibilityScope.() -> Unit = {
    Box(
      modifier = Modifier.fillMaxWidth(),
      contentAlignment = Alignment.Center
    ) {
      // The 8dp padding around a 12dp spinner gives a 28dp tall row, and the 1dp stroke keeps the
      // small spinner from looking filled in.
      CircularProgressIndicator(
        modifier = Modifier
          .padding(8.dp)
          .size(12.dp),
        color = GdpMarineBlue,
        strokeWidth = 1.dp
      )
    }
  }
}
