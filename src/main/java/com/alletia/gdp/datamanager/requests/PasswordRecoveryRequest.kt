/*
 * Wraps PasswordRecoveryParams in a GdpRequest built with "ws_password_recovery"; the params may
 * be null and are null by default.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class PasswordRecoveryRequest(params: PasswordRecoveryParams? = null) : GdpRequest("ws_password_recovery") {
    var params: PasswordRecoveryParams? = params

    companion object {
        /**
         * Always yields non-null params, filled from the one email with type left at "M".
         */
        fun generate(email: String) = PasswordRecoveryRequest(PasswordRecoveryParams(email))
    }
}
