package com.alletia.gdp.activities.products

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.alletia.gdp.R

/**
 * Holds a single reusable search icon lambda.
 */
object CategoryProductsActivityLambdas {
  /**
   * The search icon is labelled with the search title string so screen readers can announce it.
   */
  internal val searchIcon: @Composable () -> Unit = {
    Image(
      painterResource(R.drawable.nav_search),
      contentDescription = stringResource(R.string.search_title)
    )
  }
}
