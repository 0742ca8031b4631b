/*
 * Wraps GdpParamsCart in a GdpRequest built with "ws_get_cart"; with no argument, the params are
 * built from an empty string.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParamsCart
import com.alletia.gdp.datamanager.requests.base.GdpRequest

class NewCartRequest(params: GdpParamsCart = GdpParamsCart("")) : GdpRequest("ws_get_cart") {
    var params: GdpParamsCart = params
}
