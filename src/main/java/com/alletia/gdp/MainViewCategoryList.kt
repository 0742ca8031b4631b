/*
 * Adds one lazy-list row per category in viewModel.categories and draws each as a menu picker that
 * opens that category's subcategories through the activity.
 */
package com.alletia.gdp

import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.LazyListScope
import com.alletia.gdp.model.Category

internal class MainViewCategoryList(
    private val viewModel: MainViewModel,
    private val activity: ComponentActivity
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        val items: List<Category> = viewModel.categories
        // With key = null, rows are keyed by position, so a reordered list matches rows by index
        // rather than by category.
        lazyColumn.items(
            count = items.size,
            key = null,
            itemContent = { index -> MainViewMenuPickerItem(items, activity, index) }
        )
    }
}
