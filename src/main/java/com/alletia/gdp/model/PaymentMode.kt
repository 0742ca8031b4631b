package com.alletia.gdp.model

/**
 * A payment method from ws_payment_methods (onlinePaymModes). id is sent back as onlinePaymMode
 * in ws_checkout_end; txt is the label shown to the user.
 */
data class PaymentMode(
    var id: String = "",
    var txt: String = "",
)
