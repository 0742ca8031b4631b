/*
 * Groups an email, an Invoice list and invoiceCount, each of them nullable.
 */
package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.model.Invoice

class ProfileInvoicesResult(
    var email: String?,
    var invoices: List<Invoice>?,
    var invoiceCount: Int?
)
