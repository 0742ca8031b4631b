/*
 * Adds a single invoice id string to GdpParams.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class ProfileInvoicePdfParams(invoiceId: String) : GdpParams() {
    var invoiceId: String = invoiceId
}
