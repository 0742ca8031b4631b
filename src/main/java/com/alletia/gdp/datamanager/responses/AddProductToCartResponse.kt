package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

/**
 * Response from GDP for add product to cart method request.
 *
 */
class AddProductToCartResponse (
    var result: AddProductToCartResult?
) : GdpResponse()
