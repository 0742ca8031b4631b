package com.alletia.gdp.model

/**
 * One line of an order (Order.items). The property names are the JSON keys.
 */
data class OrderProduct(
    var itemId: String = "",
    var itemName: String = "",
    var salesQty: Double = 0.0,
    var linePercent: Double = 0.0,
    var retailUnitId: String? = null,
    var salesPrice: Double = 0.0,
)
