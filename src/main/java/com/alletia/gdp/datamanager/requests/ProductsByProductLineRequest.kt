/*
 * Wraps ProductsByProductLineParams in a GdpRequest built with "ws_get_products_by_product_line",
 * and generate requires the page, so the params default of 1 is never used through it.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class ProductsByProductLineRequest(params: ProductsByProductLineParams) : GdpRequest("ws_get_products_by_product_line") {
    var params: ProductsByProductLineParams = params

    companion object {
        fun generate(productLine: String, page: Int) = ProductsByProductLineRequest(ProductsByProductLineParams(productLine, page))
    }
}
