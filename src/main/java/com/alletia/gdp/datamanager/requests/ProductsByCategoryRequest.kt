/*
 * Wraps ProductsByCategoryParams in a GdpRequest built with "ws_get_products_by_category", and
 * generate requires the page even though the params class defaults it to 1.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class ProductsByCategoryRequest(params: ProductsByCategoryParams) : GdpRequest("ws_get_products_by_category") {
    var params: ProductsByCategoryParams = params

    companion object {
        fun generate(categoryId: String, page: Int) = ProductsByCategoryRequest(ProductsByCategoryParams(categoryId, page))
    }
}
