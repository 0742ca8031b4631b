/*
 * Carries the item id whose specs sheet the request asks for.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class ItemSpecsSheetParams(
    var itemId: String
) : GdpParams()
