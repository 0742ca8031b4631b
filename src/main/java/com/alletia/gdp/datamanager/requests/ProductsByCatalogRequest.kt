/*
 * Wraps ProductsByCatalogParams in a GdpRequest built with "ws_get_products_by_catalog".
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class ProductsByCatalogRequest(params: ProductsByCatalogParams) : GdpRequest("ws_get_products_by_catalog") {
    var params: ProductsByCatalogParams = params

    companion object {
        /**
         * Passes the three arguments through in the same order, so catalogPage and page, both Int,
         * must not be swapped by callers.
         */
        fun generate(catalogId: String, catalogPage: Int, page: Int) = ProductsByCatalogRequest(ProductsByCatalogParams(catalogId, catalogPage, page))
    }
}
