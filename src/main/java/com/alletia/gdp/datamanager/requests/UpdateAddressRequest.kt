/*
 * Binds UpdateAddressParams to the "ws_update_address" operation.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class UpdateAddressRequest(
        var params: UpdateAddressParams
) : GdpRequest("ws_update_address")
