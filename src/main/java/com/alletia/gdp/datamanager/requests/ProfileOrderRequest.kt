/*
 * Wraps ProfileOrderParams in a GdpRequest built with "ws_get_profile_order", and generate builds
 * both from the sales id alone.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class ProfileOrderRequest(params: ProfileOrderParams) : GdpRequest("ws_get_profile_order") {
    var params: ProfileOrderParams = params

    companion object {
        fun generate(salesId: String) = ProfileOrderRequest(ProfileOrderParams(salesId))
    }
}
