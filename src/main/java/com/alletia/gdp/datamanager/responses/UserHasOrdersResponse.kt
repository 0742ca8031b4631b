/*
 * Wraps a UserHasOrdersResult as the nullable result of a GdpResponse.
 */
package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

class UserHasOrdersResponse(
    var result: UserHasOrdersResult?
) : GdpResponse()
