package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

/**
 * Response from GDP for cart info method request.
 *
 */
class CartResponse (
    var result: CartResult?
) : GdpResponse()
