package com.alletia.gdp.activities.products

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.alletia.gdp.R
import com.alletia.gdp.composables.GdpToolbarCartButton

/**
 * Holds composable lambdas as fixed values, so they are created once and can be reused across
 * recompositions.
 */
object CatalogProductsActivityLambdas {
  internal val lambda1: @Composable () -> Unit = {
    Image(
      painterResource(R.drawable.nav_search),
      contentDescription = stringResource(R.string.search_title)
    )
  }

  /**
   * Same image as lambda1, but this is the one lambda3 uses as the search button content.
   */
  internal val lambda2: @Composable () -> Unit = {
    Image(
      painterResource(R.drawable.nav_search),
      contentDescription = stringResource(R.string.search_title)
    )
  }

  // Toolbar actions: a search button that does nothing yet, then the cart button
  internal val lambda3: @Composable RowScope.() -> Unit = {
    IconButton(onClick = { }, content = lambda2)
    GdpToolbarCartButton()
  }
}
