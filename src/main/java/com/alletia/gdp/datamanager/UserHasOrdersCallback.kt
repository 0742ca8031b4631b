/*
 * Hands a possibly null UserHasOrdersResponse to onReady as its ok flag, its message and
 * hasOrders, which falls back to false when result is missing.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.UserHasOrdersResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage

internal class UserHasOrdersCallback(private val onReady: (Boolean, String?, Boolean?) -> Unit, private val response: UserHasOrdersResponse?) {

    operator fun invoke() {
        onReady(response.safeIsOk, response.safeMessage, response?.result?.hasOrders ?: false)
    }
}
