package com.alletia.gdp.activities.products

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.alletia.gdp.R

/**
 * Holds the search icon and an empty toolbar actions lambda.
 */
object ProductLineProductsActivityLambdas {
  /**
   * The search icon content is built once here and then shared.
   */
  internal val searchIcon: @Composable () -> Unit = {
    Image(
      painterResource(R.drawable.nav_search),
      contentDescription = stringResource(R.string.search_title)
    )
  }

  // Toolbar without any actions
  internal val emptyToolbarActions: @Composable RowScope.() -> Unit = {
  }
}
