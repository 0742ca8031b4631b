package com.alletia.gdp.datamanager.responses

/**
 * CheckoutEndResult.
 *
 * Element inside the checkout end method response.
 */

class CheckoutEndResult (
     var urlToPay : String?,
     var urlOK: String?,
     var urlKO : String?,
     var salesId: String
)
