/*
 * Wraps a login response as a no-argument callback that, when invoked, passes its safe ok flag and
 * message to onDone.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.LoginResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage

internal class LoginCallback(
    private val onDone: (Boolean, String) -> Unit,
    private val response: LoginResponse
) : () -> Unit {
    override fun invoke() {
        onDone(response.safeIsOk, response.safeMessage)
    }
}
