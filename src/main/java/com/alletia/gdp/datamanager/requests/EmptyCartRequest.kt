/*
 * Request for "ws_empty_cart" carrying cart parameters, a fresh GdpParamsCart unless one is given.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParamsCart
import com.alletia.gdp.datamanager.requests.base.GdpRequest

class EmptyCartRequest(var params: GdpParamsCart = GdpParamsCart()) :
    GdpRequest("ws_empty_cart")
