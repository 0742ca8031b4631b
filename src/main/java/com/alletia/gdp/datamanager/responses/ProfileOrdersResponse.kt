/*
 * Wraps a ProfileOrdersResult as result, which defaults to null when omitted.
 */
package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

class ProfileOrdersResponse(
    var result: ProfileOrdersResult? = null
) : GdpResponse()
