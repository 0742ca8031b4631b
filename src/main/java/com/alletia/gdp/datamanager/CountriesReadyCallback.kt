/*
 * A callable that reports a parsed country response and an already sorted country list to a
 * listener, reading status and message through safeIsOk and safeMessage when invoked.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.AddressCountryResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage
import com.alletia.gdp.model.Country

internal class CountriesReadyCallback(
    private val onReady: (isOk: Boolean, message: String, countries: List<Country>) -> Unit,
    private val countryResponse: AddressCountryResponse,
    private val sortedCountries: List<Country>
) : (() -> Unit) {
    /**
     * Nothing is computed here; the list reaches the listener exactly as it was given at
     * construction.
     */
    override fun invoke() {
        onReady(
            countryResponse.safeIsOk,
            countryResponse.safeMessage,
            sortedCountries
        )
    }
}
