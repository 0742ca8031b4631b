package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

/**
 * Wraps address parameters for the ws_add_address service call.
 */
class AddAddressRequest(var params: AddAddressParams) : GdpRequest("ws_add_address")
