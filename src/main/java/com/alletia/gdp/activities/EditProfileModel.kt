/*
 * Holds the profile form's fields and screen flags as Compose state, so composables that read them
 * recompose on each change. setProfile fills the fields, and submit checks them and forwards them
 * to Datamanager.updateUser. The callback's result becomes isClosing or errorMessage.
 */
package com.alletia.gdp.activities

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Profile

class EditProfileModel : ViewModel() {
    var firstName by mutableStateOf("")
    var lastName by mutableStateOf("")
    var company by mutableStateOf("")
    var vatNumber by mutableStateOf("")
    var phone by mutableStateOf("")
    var email by mutableStateOf("")

    var isSaving by mutableStateOf(false)
    var isClosing by mutableStateOf(false)
    /**
     * Empty means no error, and the activity shows a dialog whenever this is non-empty.
     */
    var errorMessage by mutableStateOf("")

    fun setProfile(profile: Profile) {
        firstName = profile.firstName
        lastName = profile.lastName
        company = profile.company
        vatNumber = profile.vatNumber
        phone = profile.phone
        email = profile.email
    }

    fun submit(fieldsRequiredError: String) {
        // Every field must be non-blank, and whitespace-only text counts as empty. For example, a
        // phone value of two spaces skips the request and only sets errorMessage to the passed-in
        // text.
        if (!firstName.isBlank()
            && !lastName.isBlank()
            && !company.isBlank()
            && !vatNumber.isBlank()
            && !phone.isBlank()
            && !email.isBlank()
        ) {
            isSaving = true
            // Arguments follow updateUser's own order, with email first, not the order of the
            // fields above. isSaving is cleared in the callback whether or not the update
            // succeeded.
            Datamanager.updateUser(email, firstName, lastName, phone, company, vatNumber) { success, errorMessage ->
                isSaving = false
                if (success) {
                    isClosing = true
                } else {
                    this.errorMessage = errorMessage
                }
            }
        } else {
            errorMessage = fieldsRequiredError
        }
    }
}
