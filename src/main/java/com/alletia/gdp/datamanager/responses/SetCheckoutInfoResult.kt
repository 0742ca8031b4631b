/*
 * Holds shipAddressRecId, invoiceAddressRecId and a CartTable, each of them nullable.
 */
package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.model.CartTable

class SetCheckoutInfoResult(
    var shipAddressRecId: String?,
    var invoiceAddressRecId: String?,
    var cartTable: CartTable?
)
