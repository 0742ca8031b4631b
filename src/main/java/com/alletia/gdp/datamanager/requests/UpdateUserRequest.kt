package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

/**
 * Calls the "ws_update_user" endpoint, carrying one UpdateUserParams.
 */
class UpdateUserRequest(
    var params: UpdateUserParams
) : GdpRequest("ws_update_user")
