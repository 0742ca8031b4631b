/*
 * Holds the observable state for a screen that lists one category's subcategories and expands one
 * of them at a time. init loads the first level; on failure it stores the message and closes.
 * toggleSubcategory fetches a subcategory's children only on its first opening and keeps them in
 * children for later toggles.
 */
package com.alletia.gdp.activities

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Category

class SubcategoriesModel : ViewModel() {
    var category by mutableStateOf<Category?>(null)
    var subcategories by mutableStateOf(listOf<Category>())
    var openSubcategory by mutableStateOf<String?>(null)
    /**
     * Plain map keyed by categoryId, not Compose state, so writing it alone triggers no
     * recomposition; changing openSubcategory does.
     */
    var children = mutableMapOf<String?, List<Category>>()
    var isOpen by mutableStateOf(true)
    var error by mutableStateOf("")

    fun init() {
        // Skips the fetch when the list is already loaded; a successful but empty result lets a
        // later call fetch again.
        if (subcategories.isEmpty()) {
            Datamanager.getCategoriesFromCategoryId(category?.categoryId ?: "") { success, message, categories ->
                if (success) {
                    subcategories = categories
                } else {
                    // The screen shows the message and closes once it is dismissed
                    error = message
                    close()
                }
            }
        }
    }

    fun close() {
        isOpen = false
    }

    fun toggleSubcategory(subcategory: Category) {
        if (openSubcategory == subcategory.categoryId) {
            openSubcategory = null
        } else if (!children.containsKey(subcategory.categoryId)) {
            Datamanager.getCategoriesFromCategoryId(subcategory.categoryId) { success, message, categories ->
                if (success) {
                    // Cached before openSubcategory changes, so the children are present once it
                    // points at them.
                    children[subcategory.categoryId] = categories
                    openSubcategory = subcategory.categoryId
                } else {
                    error = message
                    openSubcategory = null
                }
            }
        } else {
            openSubcategory = subcategory.categoryId
        }
    }
}
