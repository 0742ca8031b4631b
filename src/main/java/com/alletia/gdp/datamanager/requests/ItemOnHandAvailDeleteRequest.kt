/*
 * Names "ws_item_onhand_avail_delete"; with no generate helper, callers construct its params
 * directly.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class ItemOnHandAvailDeleteRequest(var params: ItemOnHandAvailDeleteParams) :
    GdpRequest("ws_item_onhand_avail_delete")
