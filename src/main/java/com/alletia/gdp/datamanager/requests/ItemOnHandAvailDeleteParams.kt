/*
 * Carries only the item id for the availability delete request.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class ItemOnHandAvailDeleteParams(
    var itemId: String
) : GdpParams()
