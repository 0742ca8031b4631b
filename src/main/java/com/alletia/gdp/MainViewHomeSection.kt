/*
 * Adds one lazy-list row per category in viewModel.homeCategories; MainViewHomeItem draws each
 * row, and tapping a row opens that category's products.
 */
package com.alletia.gdp

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import com.alletia.gdp.model.Category

internal class MainViewHomeSection(
    private val viewModel: MainViewModel,
    private val context: Context
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The list is read once per invoke, and every row lambda indexes into that same list
        // reference.
        val items: List<Category> = viewModel.homeCategories
        lazyColumn.items(
            count = items.size,
            key = null,
            itemContent = { index -> MainViewHomeItem(items, context, index) }
        )
    }
}
