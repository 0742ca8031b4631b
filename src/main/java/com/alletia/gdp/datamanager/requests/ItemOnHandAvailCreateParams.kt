/*
 * Carries an item id and an integer quantity for the availability create request.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class ItemOnHandAvailCreateParams(
    var itemId: String,
    var qty: Int
) : GdpParams()
