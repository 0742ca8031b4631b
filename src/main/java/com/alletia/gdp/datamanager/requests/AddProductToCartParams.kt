/*
 * Single-item cart parameters; qty is a Double and both Int fields default to 0.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParamsCart

class AddProductToCartParams(
    var itemId: String,
    var qty: Double,
    var isFreeItem: Int = 0,
    var isSample: Int = 0
) : GdpParamsCart()
