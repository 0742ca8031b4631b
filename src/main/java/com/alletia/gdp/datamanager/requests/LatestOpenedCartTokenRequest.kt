/*
 * Requests "ws_get_latest_opened_cart_token" and, by default, uses plain GdpParams rather than
 * GdpParamsCart.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams
import com.alletia.gdp.datamanager.requests.base.GdpRequest

class LatestOpenedCartTokenRequest(var params: GdpParams = GdpParams()) :
    GdpRequest("ws_get_latest_opened_cart_token")
