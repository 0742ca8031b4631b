/*
 * Wraps ProfileInvoicesParams in a GdpRequest built with "ws_get_profile_invoices", and callers
 * must build the params themselves.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class ProfileInvoicesRequest(params: ProfileInvoicesParams) : GdpRequest("ws_get_profile_invoices") {
    var params: ProfileInvoicesParams = params
}
