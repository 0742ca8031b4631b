package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

/**
 * PaymentMethodsResponse
 *
 * Response from GDP for payment methods method request.
 */
class PaymentMethodsResponse (
    var result: PaymentMethodsResult?
) : GdpResponse()
