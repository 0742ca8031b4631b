package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

/**
 * Response from GDP for get sales terms method request.
 *
 */
class GetSalesTermsResponse(
     val result: GetSalesTerms?
) : GdpResponse()
