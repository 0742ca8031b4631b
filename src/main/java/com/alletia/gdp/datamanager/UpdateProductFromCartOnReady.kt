/*
 * Wraps an add-to-cart response as a no-argument callback that passes its ok flag and message to
 * onReady.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.AddProductToCartResponse
import com.alletia.gdp.datamanager.responses.base.getSafeIsOk
import com.alletia.gdp.datamanager.responses.base.getSafeMessage

internal class UpdateProductFromCartOnReady(
    private val onReady: (Boolean, String) -> Unit,
    private val response: AddProductToCartResponse
): () -> Unit {

    /**
     * Calling the object as a function delegates to reportResult.
     */
    override fun invoke() {
        reportResult()
    }

    fun reportResult() {
        onReady.invoke(response.getSafeIsOk(), response.getSafeMessage())
    }


}
