package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

/**
 * ProductByIdResponse
 *
 * Response from GDP for product by id method request.
 */
class ProductByIdResponse (
    var result: ProductByIdResult?
) : GdpResponse()
