/*
 * Adds a year, a showLines value and a page number, all Int, to GdpParams, and page defaults to 1.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class ProfileInvoicesParams(dateYear: Int, showLines: Int, page: Int = 1) : GdpParams() {
    var dateYear: Int = dateYear
    var showLines: Int = showLines
    var page: Int = page
}
