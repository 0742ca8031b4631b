/*
 * Carries a password and a type, defaulting to "M", on top of GdpParams.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class PasswordChangeParams(password: String, type: String = "M") : GdpParams() {
    var password: String = password
    var type: String = type
}
