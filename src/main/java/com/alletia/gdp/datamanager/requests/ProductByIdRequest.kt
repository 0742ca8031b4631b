/*
 * Wraps ProductByIdParams in a GdpRequest built with "ws_get_product_by_id", and generate builds
 * both from the item id alone.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class ProductByIdRequest(params: ProductByIdParams) : GdpRequest("ws_get_product_by_id") {
    var params: ProductByIdParams = params

    companion object {
        fun generate(itemId: String) = ProductByIdRequest(ProductByIdParams(itemId))
    }
}
