/*
 * Wraps a home response as a no-argument function. When invoked, it passes onReady the response's
 * ok flag and message, either of which may be null, and its categories or an empty list.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.HomeResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage
import com.alletia.gdp.model.Category

private class HomeCategoriesCallback(
    private val onReady: (Boolean?, String?, List<Category>) -> Unit,
    private val response: HomeResponse?
) : Function0<Unit> {
    override fun invoke() {
        onReady(
                response.safeIsOk,
                response.safeMessage,
                response?.result?.categories.orEmpty()
        )
    }
}
