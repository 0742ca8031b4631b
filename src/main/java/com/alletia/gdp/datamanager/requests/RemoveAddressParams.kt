/*
 * Holds the record id of the address to remove and extends GdpParams.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class RemoveAddressParams(
        var addressRecId: Long
) : GdpParams()
