/*
 * Carries the country region id and zip code for a city lookup.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class CityFromZipcodeParams(
    var countryRegionId: String,
    var zipCode: String
) : GdpParams()
