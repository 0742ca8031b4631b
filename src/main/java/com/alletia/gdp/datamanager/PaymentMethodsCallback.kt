/*
 * Turns a payment-methods response into the ok flag, message and online payment modes that onReady
 * expects, packaged as a function that can be run later.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.PaymentMethodsResponse
import com.alletia.gdp.datamanager.responses.base.getSafeIsOk
import com.alletia.gdp.datamanager.responses.base.getSafeMessage
import com.alletia.gdp.model.PaymentMode

/**
 * Reads the response only when invoked, so it sees the state at call time.
 */
internal class PaymentMethodsCallback(private val onReady: (Boolean, String, List<PaymentMode>) -> Unit, private val response: PaymentMethodsResponse?) : () -> Unit {
    override fun invoke() {
        val ok = response.getSafeIsOk()
        val message = response.getSafeMessage()
        // The safe calls stop at the first null, so a missing response, result or onlinePaymModes
        // all give null here.
        val list = response?.result?.onlinePaymModes

        // A null response or missing list reaches the callback as an empty list, never null.
        onReady(ok, message, list ?: listOf())
    }
}
