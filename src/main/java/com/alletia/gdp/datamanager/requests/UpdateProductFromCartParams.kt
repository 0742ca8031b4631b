/*
 * Carries an item id and a quantity for a cart update. isFreeItem and isSample are strings that
 * default to "false".
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParamsCart

class UpdateProductFromCartParams(
        var itemId: String,
        var qty: Double,
        var isFreeItem: String = "false",
        var isSample: String = "false"
) : GdpParamsCart()
