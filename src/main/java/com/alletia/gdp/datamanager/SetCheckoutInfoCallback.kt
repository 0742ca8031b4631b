/*
 * Wraps a checkout-info response and onReady as a no-argument function; invoking it passes the
 * response's ok flag and message to onReady.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.SetCheckoutInfoResponse
import com.alletia.gdp.datamanager.responses.base.getSafeIsOk
import com.alletia.gdp.datamanager.responses.base.getSafeMessage

internal class SetCheckoutInfoCallback(private val onReady: (isOk: Boolean, message: String) -> Unit, private val response: SetCheckoutInfoResponse?): () -> Unit {
    override fun invoke() {
        // A null response is passed on as is.
        onReady(response.getSafeIsOk(), response.getSafeMessage())
    }
}
