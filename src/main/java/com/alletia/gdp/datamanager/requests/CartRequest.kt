/*
 * Binds "ws_get_cart" to cart parameters; params is a var, so a caller may replace or edit it
 * after construction.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParamsCart
import com.alletia.gdp.datamanager.requests.base.GdpRequest

class CartRequest(var params: GdpParamsCart = GdpParamsCart()) :
    GdpRequest("ws_get_cart")
