package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

/**
 * LoginResponse
 *
 * Response from GDP for login method request.
 */
class LoginResponse (
    var result : LoginResult? = null
) : GdpResponse()
