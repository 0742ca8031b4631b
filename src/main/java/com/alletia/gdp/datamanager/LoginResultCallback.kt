/*
 * Holds a login result and, when invoked, passes its ok flag and message to onDone, which
 * loginCoroutine schedules through scope.main.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.LoginResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage

internal class LoginResultCallback(
    val onDone: (Boolean, String) -> Unit,
    val login: LoginResponse?
) : () -> Unit {

    override fun invoke() {
        onDone(login.safeIsOk, login.safeMessage)
    }
}
