package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

/**
 * Response from GDP for pdf method request.
 *
 */
class PdfResponse (
    var result: PdfResult?
) : GdpResponse()
