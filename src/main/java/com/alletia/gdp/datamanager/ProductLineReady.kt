/*
 * Wraps a possibly null ProductsResponse and an onReady callback as a no-argument function, so the
 * call can be run later; invoking it passes on the status, message, product page and total count.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.ProductsResponse
import com.alletia.gdp.datamanager.responses.base.getSafeIsOk
import com.alletia.gdp.datamanager.responses.base.getSafeMessage
import com.alletia.gdp.model.Product

internal class ProductLineReady(
    private val onReady: (isOk: Boolean, message: String, page: List<Product>, countTotal: Int) -> Unit,
    private val response: ProductsResponse?
) : () -> Unit {
    override fun invoke() {
        // A missing response or result gives an empty page and a total of 0.
        onReady.invoke(
            /* isOk = */ response.getSafeIsOk(),
            /* message = */ response.getSafeMessage(),
            /* page = */ response?.result?.products ?: listOf(),
            /* countTotal = */ response?.result?.countTotal ?: 0
        )
    }
}
