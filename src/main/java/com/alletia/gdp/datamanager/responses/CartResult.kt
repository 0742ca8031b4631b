package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.model.CartTable

/**
 * CartResult
 *
 * Element inside the cart info method response.
 */

class CartResult (
    var email : String?,
    var cartTable: CartTable?
)
