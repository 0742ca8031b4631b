/*
 * Wraps AddProductToCartParams in a GdpRequest sent as ws_add_product_to_cart.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class AddProductToCartRequest(var params: AddProductToCartParams) : GdpRequest("ws_add_product_to_cart") {
    companion object {
        /**
         * isFreeItem and isSample stay at 0, and cartToken is set on the params after
         * construction.
         */
        fun generate(itemId: String, qty: Double, cartToken: String) =
            AddProductToCartRequest(AddProductToCartParams(itemId, qty).apply { this.cartToken = cartToken })
    }
}
