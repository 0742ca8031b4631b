package com.alletia.gdp.datamanager.responses

/**
 * EmptyCartResult
 *
 * Element inside the empty cart method response.
 */

class EmptyCartResult (
    var email : String?,
    var cartToken: String?,
    var cartQty : Int?
)
