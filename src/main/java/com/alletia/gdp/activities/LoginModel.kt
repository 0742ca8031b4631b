/*
 * Holds the Compose state of a login form and runs the login with the current email and password.
 * On success closing turns true; otherwise error takes the returned message.
 */
package com.alletia.gdp.activities

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.alletia.gdp.datamanager.Datamanager

class LoginModel : ViewModel() {
    var isLoading = mutableStateOf(false)

    var email = mutableStateOf("")

    var password = mutableStateOf("")

    var closing = mutableStateOf(false)
    var error = mutableStateOf("")

    fun doLogin() {
        isLoading.value = true
        // Cleared first, so the same server message sets the error again and shows a new dialog.
        error.value = ""
        // isLoading stays true until this callback runs, and it is reset whichever way the login
        // ends.
        Datamanager.login(email.value, password.value) { hasLoggedIn: Boolean, errMsg: String ->
            isLoading.value = false
            if (hasLoggedIn) {
                closing.value = true
            } else {
                error.value = errMsg
            }
        }
    }
}
