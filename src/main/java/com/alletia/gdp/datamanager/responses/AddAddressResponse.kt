package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse
import com.alletia.gdp.model.Address

/**
 * Response from GDP for add address method request.
 *
 */
class AddAddressResponse (
    var result: Address?
) : GdpResponse()
