/*
 * Bundles three URL strings and a sales id into one mutable data class.
 */
package com.alletia.gdp.model

data class CheckoutEnd(
    var urlToPay: String,
    var urlOK: String,
    var urlKO: String,
    var salesId: String
)
