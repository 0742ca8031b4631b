/*
 * Wraps ProfileOrdersParams in a request whose GdpRequest name is "ws_get_profile_orders".
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class ProfileOrdersRequest(
        var params: ProfileOrdersParams
) : GdpRequest("ws_get_profile_orders")
