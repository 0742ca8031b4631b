/*
 * Wraps a product lookup answer as a no-argument function for later use; invoking it passes
 * onReady the ok flag, message and productInfo, each possibly null.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.ProductByIdResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage
import com.alletia.gdp.model.Product

internal class ProductByIdCallback(
    private val onReady: (isOk: Boolean?, message: String?, product: Product?) -> Unit,
    private val response: ProductByIdResponse?
) : () -> Unit {

    override fun invoke() {
        onReady(
            response.safeIsOk,
            response.safeMessage,
            response?.result?.productInfo
        )
    }
}
