/*
 * Wraps a ProfileInvoicesResult as the nullable result of a GdpResponse.
 */
package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

class ProfileInvoicesResponse(
    var result: ProfileInvoicesResult?
) : GdpResponse()
