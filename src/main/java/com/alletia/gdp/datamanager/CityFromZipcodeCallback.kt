/*
 * Wraps a possibly null CityFromZipcodeResponse in a no-argument callable that, when invoked,
 * passes the success flag, message and cities to onReady.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.City
import com.alletia.gdp.datamanager.responses.CityFromZipcodeResponse
import com.alletia.gdp.datamanager.responses.base.getSafeIsOk
import com.alletia.gdp.datamanager.responses.base.getSafeMessage

internal class CityFromZipcodeCallback(
    private val onReady: (
        isSuccess: Boolean,
        message: String,
        cities: List<City>
    ) -> Unit,
    private val response: CityFromZipcodeResponse?
) : () -> Unit {

    override fun invoke() {
        reportResult()
    }

    /**
     * A null response or result gives an empty city list rather than null.
     */
    private fun reportResult() = onReady(
        response.getSafeIsOk(),
        response.getSafeMessage(),
        response?.result?.cities.orEmpty()
    )
}
