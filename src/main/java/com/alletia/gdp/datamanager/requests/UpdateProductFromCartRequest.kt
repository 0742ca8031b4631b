/*
 * Builds the "ws_update_product_from_cart" request for one cart item.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class UpdateProductFromCartRequest(
        var params: UpdateProductFromCartParams
) : GdpRequest("ws_update_product_from_cart") {
    companion object {
        /**
         * Keeps both flags at their "false" defaults and sets the inherited cartToken through
         * apply.
         */
        fun generate(itemId: String, qty: Double, cartToken: String) =
            UpdateProductFromCartRequest(UpdateProductFromCartParams(itemId, qty).apply { this.cartToken = cartToken })
    }
}
