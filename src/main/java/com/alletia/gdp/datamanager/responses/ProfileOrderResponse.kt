/*
 * Wraps a ProfileOrderResult as result, which defaults to null when omitted.
 */
package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

class ProfileOrderResponse(
    var result: ProfileOrderResult? = null
) : GdpResponse()
