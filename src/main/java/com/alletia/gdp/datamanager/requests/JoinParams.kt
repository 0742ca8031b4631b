/*
 * Holds sign-up fields on top of GdpParamsLang.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParamsLang

/**
 * If a caller omits them, newsLetter defaults to 0 and countryRegionId defaults to "ES".
 */
class JoinParams(
    var firstName: String,
    var lastName: String,
    var email: String,
    var password: String,
    var company: String,
    var phone: String,
    var newsLetter: Int = 0,
    var countryRegionId: String = "ES"
) : GdpParamsLang()
