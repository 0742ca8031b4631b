/*
 * Requests "ws_item_onhand_avail_get" with plain GdpParams by default, so no item id is passed.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams
import com.alletia.gdp.datamanager.requests.base.GdpRequest

class ItemOnHandAvailGetRequest(var params: GdpParams = GdpParams()) :
    GdpRequest("ws_item_onhand_avail_get")
