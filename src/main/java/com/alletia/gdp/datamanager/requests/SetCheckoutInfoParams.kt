/*
 * Carries invoice and ship address ids plus order comments, and extends GdpParamsCart rather than
 * GdpParams.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParamsCart

class SetCheckoutInfoParams(
        var invoiceAddressRecId: Long,
        var shipAddressRecId: Long,
        var orderComments: String
) : GdpParamsCart()
