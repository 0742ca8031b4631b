/*
 * Bundles a possibly null PDF response and its bytes into a no-argument function that, when
 * invoked, reports the ok flag, message and bytes to onReady.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.PdfResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage

internal class PdfInvoiceCallback(private val onReady: (Boolean, String, ByteArray?) -> Unit, private val response: PdfResponse?, private val bytes: ByteArray?) : () -> Unit {
    override fun invoke() = onReady(response.safeIsOk, response.safeMessage, bytes)
}
