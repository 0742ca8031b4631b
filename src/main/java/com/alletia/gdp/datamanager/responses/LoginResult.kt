package com.alletia.gdp.datamanager.responses

/**
 * LoginResult.
 *
 * Element inside the login method response.
 */

class LoginResult (
    var email : String? = null
)
