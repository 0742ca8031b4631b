/*
 * Wraps an onReady callback and a GdpResponse that may be null as a no-argument function that
 * passes on the response's ok flag and message when invoked.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.base.GdpResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage

internal class UpdateUserReadyCallback(
    val onReady: (Boolean, String?) -> Unit,
    val response: GdpResponse?
) : () -> Unit {
    override fun invoke() {
        onReady(response.safeIsOk, response.safeMessage)
    }
}
