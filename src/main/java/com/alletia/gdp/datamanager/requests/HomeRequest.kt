/*
 * Asks for "ws_get_app_home" with plain GdpParams by default and adds no fields of its own.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams
import com.alletia.gdp.datamanager.requests.base.GdpRequest

class HomeRequest(var params: GdpParams = GdpParams()) : GdpRequest("ws_get_app_home")
