/*
 * Wraps LoginParams in a GdpRequest built with "ws_login", and generate builds both from an email
 * and a password.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class LoginRequest(params: LoginParams) : GdpRequest("ws_login") {
    var params: LoginParams = params

    companion object {
        /**
         * The type is not passed here, so it stays at the LoginParams default "M".
         */
        fun generate(email: String, password: String) = LoginRequest(LoginParams(email, password))
    }
}
