/*
 * Pairs the "ws_get_cart_headers" name given to GdpRequest with cart parameters, which default to
 * a fresh GdpParamsCart.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParamsCart
import com.alletia.gdp.datamanager.requests.base.GdpRequest

class CartHeadersRequest(var params: GdpParamsCart = GdpParamsCart()) :
    GdpRequest("ws_get_cart_headers")
