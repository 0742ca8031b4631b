package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

/**
 * Response from GDP for home method request.
 *
 */
class HomeResponse (
    var result: HomeResult?
) : GdpResponse()
