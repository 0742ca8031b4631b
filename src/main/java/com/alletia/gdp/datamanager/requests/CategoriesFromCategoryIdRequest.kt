/*
 * Names the "ws_get_categories_from_categoryId" request and wraps its params; generate builds both
 * from a bare category id in one call.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class CategoriesFromCategoryIdRequest(var params: CategoriesFromCategoryIdParams) :
    GdpRequest("ws_get_categories_from_categoryId") {
    companion object {
        fun generate(categoryId: String) = CategoriesFromCategoryIdRequest(CategoriesFromCategoryIdParams(categoryId))
    }
}
