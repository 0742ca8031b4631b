package com.alletia.gdp.activities.products

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.alletia.gdp.R

/**
 * Holds the share icon used on the spec sheet screen.
 */
object ProductSpecSheetActivityLambdas {
  /**
   * The share icon is labelled with the share_invoice string for accessibility.
   */
  internal val shareIcon: @Composable () -> Unit = {
    Image(
      painterResource(R.drawable.nav_compartir),
      contentDescription = stringResource(R.string.share_invoice)
    )
  }
}
