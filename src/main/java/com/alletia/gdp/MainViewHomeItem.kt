/*
 * Draws the home-list row at index as that category's home view; its action opens the category's
 * products screen.
 */
package com.alletia.gdp

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.alletia.gdp.model.Category

@Composable
internal fun LazyItemScope.MainViewHomeItem(
    items: List<Category>,
    context: Context,
    index: Int
) {
    // An index outside items throws.
    items[index].apply {
        DrawHomeView(MainViewOpenCategoryProducts(context, this))
    }
}
