/*
 * A callable that hands the ok flag and message of a possibly null CartResponse to onReady, using
 * safe accessors so a null response is handled.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.CartResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage

internal class GetCartReadyCallback(private val onReady: (Boolean, String) -> Unit,
                                   private val response: CartResponse?) : () -> Unit {
    override fun invoke() = onReady(response.safeIsOk, response.safeMessage)
}
