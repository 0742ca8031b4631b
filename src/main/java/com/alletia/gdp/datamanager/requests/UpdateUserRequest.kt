/*
 * Binds UpdateUserParams to the "ws_update_user" operation.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class UpdateUserRequest(
    var params: UpdateUserParams
) : GdpRequest("ws_update_user") {
    companion object {
        /**
         * The email is passed a second time by position as newEmail, so both fields match.
         * password and urlProfilePhoto stay empty, and vatNumber is named because it follows them.
         */
        fun generate(email: String, firstName: String, lastName: String, phone: String, company: String, vatNumber: String) =
            UpdateUserRequest(UpdateUserParams(email, firstName, lastName, phone, company, email, vatNumber = vatNumber))
    }
}
