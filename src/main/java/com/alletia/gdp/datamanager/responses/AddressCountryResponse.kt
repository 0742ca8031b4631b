package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

/**
 * AddressCountryResponse
 *
 * Response from GDP for address country method request.
 */
class AddressCountryResponse (
    var result: AddressCountryResult
) : GdpResponse()
