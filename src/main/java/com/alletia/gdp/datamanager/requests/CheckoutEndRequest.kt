/*
 * Builds the "ws_checkout_end" request, which carries a cart token, a payment mode and comments.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class CheckoutEndRequest(var params: CheckoutEndParams) :
    GdpRequest("ws_checkout_end") {
    companion object {
        /**
         * cartToken is not a CheckoutEndParams constructor argument, so apply sets it right after
         * construction.
         */
        fun generate(cartToken: String, onlinePaymMode: String, orderComments: String) =
            CheckoutEndRequest(CheckoutEndParams(onlinePaymMode, orderComments).apply { this.cartToken = cartToken })
    }
}
