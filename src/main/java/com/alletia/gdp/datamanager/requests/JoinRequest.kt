/*
 * Builds the "ws_join" sign-up request from the user's details.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class JoinRequest(var params: JoinParams) : GdpRequest("ws_join") {
    companion object {
        /**
         * countryRegionId is passed by name because newsLetter sits before it, so newsLetter
         * always keeps its default 0 here.
         */
        fun generate(firstName: String, lastName: String, email: String, password: String, company: String, phone: String, countryRegionId: String) =
            JoinRequest(JoinParams(firstName, lastName, email, password, company, phone, countryRegionId = countryRegionId))
    }
}
