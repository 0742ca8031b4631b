package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

/**
 * ProductsResponse
 *
 * Response from GDP for get products method request.
 */
class ProductsResponse (
    var result: ProductsResult?
) : GdpResponse()
