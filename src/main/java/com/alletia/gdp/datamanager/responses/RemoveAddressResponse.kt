/*
 * Wraps RemoveAddressData as a non-null result, unlike the other responses here.
 */
package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

class RemoveAddressResponse(
    var result: RemoveAddressData
) : GdpResponse()
