/*
 * Builds the "ws_set_checkout_info" request from a cart token, two address ids and the order
 * comments.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class SetCheckoutInfoRequest(
        var params: SetCheckoutInfoParams
) : GdpRequest("ws_set_checkout_info") {
    companion object {
        /**
         * Named arguments are used because the ship and invoice ids come in the opposite order
         * from the constructor. The inherited cartToken is set through apply.
         */
        fun generate(cartToken: String, shipAddressRecId: Long, invoiceAddressRecId: Long, orderComments: String) =
            SetCheckoutInfoRequest(
                SetCheckoutInfoParams(
                    invoiceAddressRecId = invoiceAddressRecId,
                    shipAddressRecId = shipAddressRecId,
                    orderComments = orderComments
                ).apply { this.cartToken = cartToken }
            )
    }
}
