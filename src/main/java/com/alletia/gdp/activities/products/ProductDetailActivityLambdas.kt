package com.alletia.gdp.activities.products

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.alletia.gdp.R

/**
 * Holds the share icon used on the product detail screen.
 */
object ProductDetailActivityLambdas {
  /**
   * Null description, so accessibility services do not announce this image.
   */
  internal val shareIcon: @Composable () -> Unit = {
    Image(
      painterResource(R.drawable.nav_compartir),
      contentDescription = null
    )
  }
}
