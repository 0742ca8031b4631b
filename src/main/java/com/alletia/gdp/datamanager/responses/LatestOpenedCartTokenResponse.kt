package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

/**
 * Response from GDP for Latest opened cart token method request.
 *
 */
class LatestOpenedCartTokenResponse (
    var result: LatestOpenedCartTokenResult? = null
) : GdpResponse()
