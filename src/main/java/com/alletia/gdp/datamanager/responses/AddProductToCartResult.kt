package com.alletia.gdp.datamanager.responses

/**
 * AddProductToCartResult
 *
 * Element inside the add product to cart method response.
 */

class AddProductToCartResult (
    var email: String?,
    var cartToken: String?,
    var cartQty : Int?
)
