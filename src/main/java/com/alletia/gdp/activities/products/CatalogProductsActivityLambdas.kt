/*
 * Keeps the catalog screen's composable pieces in vals of one object, so each one is a single
 * function instance. toolbarActions puts a search button whose content is searchButtonIcon into
 * the caller's Row, then the cart button after it.
 */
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
  /**
   * Looks up the drawable and its localised label from resources each time it composes, so a
   * locale change shows on the next composition.
   */
  internal val searchIcon: @Composable () -> Unit = {
    Image(
      painterResource(R.drawable.nav_search),
      contentDescription = stringResource(R.string.search_title)
    )
  }

  /**
   * Same image as searchIcon, but this is the one toolbarActions uses as the search button content.
   */
  internal val searchButtonIcon: @Composable () -> Unit = {
    Image(
      painterResource(R.drawable.nav_search),
      contentDescription = stringResource(R.string.search_title)
    )
  }

  // Toolbar actions: a search button that does nothing yet, then the cart button
  internal val toolbarActions: @Composable RowScope.() -> Unit = {
    IconButton(onClick = { }, content = searchButtonIcon)
    GdpToolbarCartButton()
  }
}
