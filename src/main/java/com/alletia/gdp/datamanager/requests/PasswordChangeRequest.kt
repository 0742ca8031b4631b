/*
 * Wraps PasswordChangeParams in a GdpRequest built with "ws_password_change", and callers must
 * build the params themselves.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class PasswordChangeRequest(params: PasswordChangeParams) : GdpRequest("ws_password_change") {
    var params: PasswordChangeParams = params
}
