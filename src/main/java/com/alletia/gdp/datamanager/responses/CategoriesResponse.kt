package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

/**
 * Response from GDP for categories method request.
 *
 */
class CategoriesResponse (
    var result: CategoriesResult?
) : GdpResponse()
