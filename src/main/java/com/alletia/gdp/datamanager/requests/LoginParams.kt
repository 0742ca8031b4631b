/*
 * Holds the email, password and type for a login call on top of GdpParamsLang, with type
 * defaulting to "M".
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParamsLang

class LoginParams(email: String, password: String, type: String = "M") : GdpParamsLang() {
    var email: String = email
    var password: String = password
    var type: String = type
}
