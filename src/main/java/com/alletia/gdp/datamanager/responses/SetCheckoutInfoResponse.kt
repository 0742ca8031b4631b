/*
 * Wraps a SetCheckoutInfoResult as result; isOk still needs status 1.
 */
package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

class SetCheckoutInfoResponse(
    var result: SetCheckoutInfoResult?
) : GdpResponse()
