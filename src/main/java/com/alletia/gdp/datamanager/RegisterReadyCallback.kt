/*
 * Adapts a GdpResponse and a listener into a no-argument function that reports the response's ok
 * flag and message.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.base.GdpResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage

internal class RegisterReadyCallback(
    private val onReady: (Boolean, String) -> Unit,
    private val response: GdpResponse) : () -> Unit {
    override fun invoke() {
        report()
    }
    /**
     * Public as well, and invoke only delegates here, so both calls report the same values.
     */
    fun report() {
        onReady(response.safeIsOk, response.safeMessage)
    }
}
