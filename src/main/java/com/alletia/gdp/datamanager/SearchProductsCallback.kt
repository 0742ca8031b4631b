/*
 * Packages a search outcome as a no-argument function that records the query in search history and
 * then calls onReady. A null response or result yields an empty product list and a total of 0.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.SearchResponse
import com.alletia.gdp.datamanager.responses.base.getSafeIsOk
import com.alletia.gdp.datamanager.responses.base.getSafeMessage
import com.alletia.gdp.model.Product
import com.alletia.gdp.objects.GdpPreferences

private class SearchProductsCallback(
    private val query: String,
    private val onReady: (isSuccess: Boolean?, message: String?, list: List<Product>, totalResults: Int) -> Unit,
    private val response: SearchResponse?
) : () -> Unit {
    override fun invoke() {
        // The query is saved even when the search failed.
        GdpPreferences.addToSearchHistory(query)
        onReady.invoke(
            response.getSafeIsOk(),
            response.getSafeMessage(),
            response?.result?.products.orEmpty(),
            response?.result?.countTotal ?: 0
        )
    }
}
