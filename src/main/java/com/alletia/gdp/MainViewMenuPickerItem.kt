/*
 * Draws the category at index as a menu picker whose action opens that category's subcategories
 * through the given activity.
 */
package com.alletia.gdp

import androidx.activity.ComponentActivity
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.alletia.gdp.model.Category

@Composable
internal fun LazyItemScope.MainViewMenuPickerItem(
    items: List<Category>,
    activity: ComponentActivity,
    index: Int
) {
    // apply makes the category the receiver for DrawMenuPicker and the this passed to the opener.
    items[index].apply {
        DrawMenuPicker(MainViewOpenSubcategories(activity, this))
    }
}
