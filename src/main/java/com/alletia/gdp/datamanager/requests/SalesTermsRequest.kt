/*
 * Requests "ws_get_sales_terms". Its params default to a bare GdpParams, so it can be built with
 * no arguments.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams
import com.alletia.gdp.datamanager.requests.base.GdpRequest

class SalesTermsRequest(
        var params: GdpParams = GdpParams()
) : GdpRequest("ws_get_sales_terms")
