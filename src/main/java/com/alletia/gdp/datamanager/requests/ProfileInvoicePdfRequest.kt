/*
 * Wraps ProfileInvoicePdfParams in a GdpRequest built with "ws_get_profile_invoice_pdf", and
 * generate builds both from the invoice id alone.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class ProfileInvoicePdfRequest(params: ProfileInvoicePdfParams) : GdpRequest("ws_get_profile_invoice_pdf") {
    var params: ProfileInvoicePdfParams = params

    companion object {
        fun generate(invoiceId: String) = ProfileInvoicePdfRequest(ProfileInvoicePdfParams(invoiceId))
    }
}
