/*
 * Holds a cart's totals, delivery details and item list, and tells whether a possibly null cart
 * has no items.
 */
package com.alletia.gdp.model

/**
 * cartList and freeShippingAmountGap may be left null when the cart is built.
 */
data class CartTable(
    var cartToken: String,
    var lineDisc: Double,
    var totalBalance: Double,
    var endDisc: Double,
    var totalMarkup: Double,
    var totalTaxAmount: Double,
    var totalInvoice: Double,
    var pickupWarehouse: Double,
    var totalWeight: Double,
    var totalVolume: Double,
    var dlvTime: String,
    var freeShippingAmountGap: Double? = null,
    var cartList: List<CartItem>? = null,
    var cartQty: Int,
    var dlvAddressRecId: Long,
    var invAddressRecId: Long,
    var orderComments: String,
    var onHandNotifAvail: Boolean
)

/**
 * Works on a nullable receiver, so callers need no null check first: a null cart, a null cartList
 * or an empty list all give true.
 */
fun CartTable?.isEmpty() : Boolean{
    return when {
        this == null -> true
        this.cartList == null -> true
        this.cartList!!.isEmpty() -> true
        else -> false
    }
}
