/*
 * Names "ws_item_onhand_avail_create"; generate wraps the item id and quantity in fresh params, so
 * callers need not build ItemOnHandAvailCreateParams themselves.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class ItemOnHandAvailCreateRequest(var params: ItemOnHandAvailCreateParams) :
    GdpRequest("ws_item_onhand_avail_create") {
    companion object {
        fun generate(itemId: String, qty: Int) = ItemOnHandAvailCreateRequest(ItemOnHandAvailCreateParams(itemId, qty))
    }
}
