package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.model.Country

/**
 * AddressCountryResult
 *
 * Address country info response object.
 */
class AddressCountryResult ( var countries: List<Country>? )
