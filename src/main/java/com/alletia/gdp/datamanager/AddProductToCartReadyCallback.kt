/*
 * Packages the outcome of an add-to-cart call as a no-argument function so it can be run later as
 * one step; invoking it hands ok and message, read through the null-safe accessors, to onReady.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.AddProductToCartResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage

/**
 * Callback wrapper that reports ok and message from the add-to-cart response. The response may be
 * null, which is why the safe accessors are used.
 */
class AddProductToCartReadyCallback(private val onReady: (ok: Boolean, message: String) -> Unit, private val response: AddProductToCartResponse?) :
    () -> Unit {                                          /* Post-Service Actions */
    override operator fun invoke() = onReady(response.safeIsOk, response.safeMessage)
}
