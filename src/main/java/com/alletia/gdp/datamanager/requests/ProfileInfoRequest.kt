/*
 * Wraps GdpParams in a GdpRequest built with "ws_get_profile_info", and with no argument uses a
 * fresh GdpParams made with no arguments.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams
import com.alletia.gdp.datamanager.requests.base.GdpRequest

class ProfileInfoRequest(params: GdpParams = GdpParams()) : GdpRequest("ws_get_profile_info") {
    var params: GdpParams = params
}
