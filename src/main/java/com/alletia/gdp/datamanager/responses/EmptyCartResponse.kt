package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

/**
 * EmptyCartResponse.
 *
 * Response from GDP for empty cart method request.
 */
class EmptyCartResponse (
    var result: EmptyCartResult?
) : GdpResponse()
