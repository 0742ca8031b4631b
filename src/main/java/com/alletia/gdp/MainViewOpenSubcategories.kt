/*
 * Callback that opens the subcategories screen for one category through SubcategoriesActivity's
 * openSubcategories extension.
 */
package com.alletia.gdp

import androidx.activity.ComponentActivity
import com.alletia.gdp.activities.SubcategoriesActivity
import com.alletia.gdp.model.Category

internal class MainViewOpenSubcategories(
    private val activity: ComponentActivity?,
    private val item: Category
) : () -> Unit {
    override fun invoke() {
        // When activity is null, the call does nothing.
        activity?.let { with(SubcategoriesActivity) { it.openSubcategories(item) } }
    }
}
