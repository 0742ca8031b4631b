package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.model.PaymentMode

/**
 * PaymentMethodsResult
 *
 * Element inside the payment methods method response.
 */

class PaymentMethodsResult (
    var onlinePaymModes: List< PaymentMode >?
)
