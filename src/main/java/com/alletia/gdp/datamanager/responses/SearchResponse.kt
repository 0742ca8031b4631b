/*
 * Wraps a SearchResult as the nullable result of a GdpResponse.
 */
package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.datamanager.responses.base.GdpResponse

class SearchResponse(
    var result: SearchResult?
) : GdpResponse()
