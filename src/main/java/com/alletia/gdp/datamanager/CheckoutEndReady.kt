/*
 * Bundles a checkout-end response with its callback as a no-argument function, so it can be passed
 * on and invoked later to deliver the ok flag, message and result.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.CheckoutEndResponse
import com.alletia.gdp.datamanager.responses.CheckoutEndResult
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage

internal class CheckoutEndReady(
    private val onReady: (Boolean, String, CheckoutEndResult?) -> Unit,
    private val response: CheckoutEndResponse?
) : () -> Unit
{
    // The response may be null, so the safe accessors are used, and result is passed on as null.
    override fun invoke() {
        onReady(
            response.safeIsOk,
            response.safeMessage,
            response?.result
        )
    }
}
