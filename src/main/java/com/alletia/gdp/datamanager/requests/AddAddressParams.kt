/*
 * Parameters for adding an address, flagged for invoice use, delivery use, or both.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class AddAddressParams(
    var name: String,
    var countryRegionId: String,
    var zipCode: String,
    var city: String,
    var street: String,
    var isInvoice: Boolean,
    var isDelivery: Boolean
) : GdpParams()
