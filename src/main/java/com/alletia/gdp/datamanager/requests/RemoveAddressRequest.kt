/*
 * Builds a "ws_remove_address" request that carries a single address record id.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class RemoveAddressRequest(
        var params: RemoveAddressParams
) : GdpRequest("ws_remove_address") {
    companion object {
        /**
         * Wraps the id in RemoveAddressParams, so callers need only the id.
         */
        fun generate(addressRecId: Long) = RemoveAddressRequest(RemoveAddressParams(addressRecId))
    }
}
