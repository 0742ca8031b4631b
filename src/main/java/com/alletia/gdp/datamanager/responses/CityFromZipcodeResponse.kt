package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

/**
 * Response from GDP for city from zip code method request.
 *
 */
class CityFromZipcodeResponse (
    var result: CityFromZipcodeResult?
) : GdpResponse()
