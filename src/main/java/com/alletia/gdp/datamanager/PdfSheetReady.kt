/*
 * Wraps a PDF response and the file bytes in a no-argument callable that, when invoked, passes
 * success, message and the bytes to onReady.
 */
package com.alletia.gdp.datamanager

import com.alletia.gdp.datamanager.responses.PdfResponse
import com.alletia.gdp.datamanager.responses.base.safeIsOk
import com.alletia.gdp.datamanager.responses.base.safeMessage

internal class PdfSheetReady internal constructor(
    private val onReady: (isOk: Boolean, message: String, pdfFile: ByteArray?) -> Unit,
    private val apiResponse: PdfResponse?,
    private val file: ByteArray?
) : () -> Unit {
    override fun invoke() {
        onReady(apiResponse.safeIsOk, apiResponse.safeMessage, file)
    }
}
