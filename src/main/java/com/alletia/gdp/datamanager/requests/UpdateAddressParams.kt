/*
 * Carries an existing address's record id together with its new name, country region id, zip code,
 * city and street.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class UpdateAddressParams(
        var addressRecId: Long,
        var name: String,
        var countryRegionId: String,
        var zipCode: String,
        var city: String,
        var street: String
) : GdpParams()
