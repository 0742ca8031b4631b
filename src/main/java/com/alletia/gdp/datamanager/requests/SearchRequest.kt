/*
 * Binds SearchParams to the "ws_get_search" operation.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpRequest

class SearchRequest(
    var params: SearchParams
) : GdpRequest("ws_get_search") {
    companion object {
        /**
         * Passes the query as word and always gives an explicit page.
         */
        fun generate(query: String, page: Int) = SearchRequest(SearchParams(query, page))
    }
}
