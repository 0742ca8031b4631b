/*
 * Adds a single sales id string to GdpParams.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class ProfileOrderParams(salesId: String) : GdpParams() {
    var salesId: String = salesId
}
