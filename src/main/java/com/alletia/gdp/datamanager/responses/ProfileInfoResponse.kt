/*
 * Carries a Profile as the nullable result of a GdpResponse.
 */
package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse
import com.alletia.gdp.model.Profile

class ProfileInfoResponse(
    var result: Profile?
) : GdpResponse()
