/*
 * Wraps a stored, possibly null GdpResponse as a no-argument function that, when invoked, reports
 * the response's ok flag and message to onReady.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.base.GdpResponse
import com.alletia.gdp.datamanager.responses.base.getSafeIsOk
import com.alletia.gdp.datamanager.responses.base.getSafeMessage

internal class ItemOnHandAvailCallback(private val onReady: (Boolean, String) -> Unit, private val response: GdpResponse?) : () -> Unit {
    override fun invoke() {
        onReady(
            response.getSafeIsOk(), response.getSafeMessage()
        )
    }
}
