package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

/**
 * Response from GDP for checkout end method request.
 *
 */
class CheckoutEndResponse (
    var result: CheckoutEndResult?
) : GdpResponse()
