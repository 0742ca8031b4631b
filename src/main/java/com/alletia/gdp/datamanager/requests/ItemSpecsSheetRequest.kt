/*
 * Names "ws_get_item_specs_sheet"; generate builds the request and its params from one item id.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class ItemSpecsSheetRequest(var params: ItemSpecsSheetParams) :
    GdpRequest("ws_get_item_specs_sheet") {
    companion object {
        fun generate(itemId: String) = ItemSpecsSheetRequest(ItemSpecsSheetParams(itemId))
    }
}
