/*
 * One cart line for AddProductsToCartParams, with quantity as a whole number.
 */
package com.alletia.gdp.datamanager.requests

data class AddProductToCartItem(var itemId: String, var isFreeItem: Int, var isSample: Int, var qty: Int)
