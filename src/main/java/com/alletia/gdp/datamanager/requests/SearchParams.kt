/*
 * Carries a search word and a page number, and the page defaults to 1.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class SearchParams(
    var word: String,
    var page: Int = 1
) : GdpParams()
