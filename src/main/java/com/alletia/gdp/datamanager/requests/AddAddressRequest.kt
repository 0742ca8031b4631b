/*
 * Wraps AddAddressParams in a GdpRequest sent as ws_add_address.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class AddAddressRequest(var params: AddAddressParams) : GdpRequest("ws_add_address") {
    companion object {
        /**
         * Builds the params from the separate fields, passed in the same order.
         */
        fun generate(name: String, countryRegionId: String, zipCode: String, city: String, street: String, isInvoice: Boolean, isDelivery: Boolean) =
            AddAddressRequest(AddAddressParams(name, countryRegionId, zipCode, city, street, isInvoice, isDelivery))
    }
}
