/*
 * Holds the registration form as Compose state and checks it in doRegister before calling
 * Datamanager.register. Each blank or too-short field adds its own line to error. The terms flag
 * is checked only once every field passes. A successful registration is followed by
 * Datamanager.login, whose callback resets isLoading and sets closing, while a failed registration
 * copies the returned message into error.
 */
package com.alletia.gdp.activities

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.alletia.gdp.R
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Country
import com.alletia.gdp.objects.GdpApplication
import com.alletia.gdp.objects.GdpPreferences

class RegisterModel: ViewModel() {
    var isLoading by mutableStateOf(false)
    var country by mutableStateOf<Country?>(null)
    var email by mutableStateOf("")
    var name by mutableStateOf("")
    var surname by mutableStateOf("")
    var password by mutableStateOf("")
    var terms by mutableStateOf(false)
    /**
     * Non-empty while there is a message to show; it holds either the field list, the terms
     * message or the text returned by a failed registration.
     */
    var error by mutableStateOf("")
    var closing by mutableStateOf(false)

    fun doRegister(): Any {
        val app = GdpApplication.app
        val messageError = StringBuilder()

        if (email.isBlank())
            messageError.appendLine(app.getString(R.string.register_placeholder_mail))
        if (name.isBlank())
            messageError.appendLine(app.getString(R.string.register_placeholder_name))
        if (surname.isBlank())
            messageError.appendLine(app.getString(R.string.register_placeholder_surname))
        // Only length is counted, so spaces count too: "abc" (3) fails and any 8-character string
        // passes.
        if (password.length < 8)
            messageError.appendLine(app.getString(R.string.register_placeholder_pwd))
        if (country == null)
            messageError.appendLine(app.getString(R.string.register_placeholder_counry))

        // Example: with a blank email and no country, error becomes the required-fields heading, a
        // colon, a blank line, then the mail and country placeholder lines, each ended by a line
        // break.
        return if (messageError.isNotEmpty()) {
            error = app.getString(R.string.general_requieredFields) + ":\n\n" + messageError
        } else if (terms) {
            isLoading = true
            Datamanager.register(
                firstName = name,
                lastName = surname,
                email = email,
                password = password,
                company = "",
                phone = "",
                countryRegionId = country?.countryRegionId ?: GdpPreferences.forcedLang,
            ) { success, str ->
                if (success) {
                    // Logs in with the same credentials that were just registered; closing is set
                    // when this callback runs.
                    Datamanager.login(email = email, password = password) { _, _ ->
                        isLoading = false
                        closing = true
                    }
                } else {
                    isLoading = false
                    error = str
                }
            }
        } else {
            error = app.getString(R.string.accept_terms_required)
        }
    }
}
