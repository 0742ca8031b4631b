/*
 * Holds a remove-address response and a callback in a function object; invoking it passes the
 * response's ok flag and message to the callback.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.RemoveAddressResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage

internal class RemoveAddressReady(
    private val onReady: (Boolean, String) -> Unit,
    private val response: RemoveAddressResponse?
) : () -> Unit {

    override fun invoke() {
        onReady(response.safeIsOk, response.safeMessage)
    }
}
