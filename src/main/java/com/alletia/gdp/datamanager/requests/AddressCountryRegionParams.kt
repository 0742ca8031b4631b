/*
 * Lookup parameters whose single id has a default, so callers may omit it.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class AddressCountryRegionParams(
    var countryRegionId: String = ""
) : GdpParams()
