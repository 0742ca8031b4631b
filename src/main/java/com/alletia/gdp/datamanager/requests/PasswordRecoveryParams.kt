/*
 * Passes the email straight to the GdpParams constructor and adds only a type field, which
 * defaults to "M".
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class PasswordRecoveryParams(recoveringEmail: String = "", type: String = "M") : GdpParams(recoveringEmail) {
    var type: String = type
}
