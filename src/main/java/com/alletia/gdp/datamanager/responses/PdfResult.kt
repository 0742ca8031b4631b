package com.alletia.gdp.datamanager.responses

/**
 * PdfResult
 *
 * Element inside the pdf method response.
 */

class PdfResult (
    var base64pdf : String?
)
