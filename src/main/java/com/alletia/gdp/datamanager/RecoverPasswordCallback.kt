/*
 * Like LoginResultCallback but for a password recovery GdpResponse: when invoked, it passes the
 * possibly null response's ok flag and message to onDone.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.base.GdpResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage

internal class RecoverPasswordCallback(
    private val onDone: (Boolean, String) -> Unit,
    private val response: GdpResponse?
) : () -> Unit {

    override fun invoke() {
        onDone(response.safeIsOk, response.safeMessage)
    }
}
