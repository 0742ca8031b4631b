/*
 * Adds a single item id string to GdpParams.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class ProductByIdParams(itemId: String) : GdpParams() {
    var itemId: String = itemId
}
