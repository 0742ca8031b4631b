/*
 * Wraps a possibly null response so that invoking this object later hands onReady the ok flag,
 * message and child categories, read at call time.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.CategoriesFromCategoryIdResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage
import com.alletia.gdp.model.Category

internal class CategoriesFromCategoryIdCallback(private val onReady: (isOk: Boolean, message: String, categories: List<Category>) -> Unit, private val response: CategoriesFromCategoryIdResponse?) : () -> Unit {
    override fun invoke() {
        val isOk = response.safeIsOk
        val message = response.safeMessage
        // A null response or any missing level yields an empty list, never null.
        val categoriesFromCategoryId = response
            ?.result
            ?.categoriesList
            ?.childs
            ?: emptyList()

        onReady(isOk, message, categoriesFromCategoryId)
    }
}
