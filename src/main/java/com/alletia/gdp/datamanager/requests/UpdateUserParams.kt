/*
 * Carries user profile fields and extends GdpParamsLang. newEmail, password, urlProfilePhoto and
 * vatNumber default to empty strings.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParamsLang

class UpdateUserParams(
    var email: String,
    var firstName: String,
    var lastName: String,
    var phone: String,
    var company: String,
    var newEmail: String = "",
    var password: String = "",
    var urlProfilePhoto: String = "",
    var vatNumber: String = ""
) : GdpParamsLang()
