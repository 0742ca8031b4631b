/*
 * Adds a retail sales status, a year and a page number, all Int, to GdpParams, and page defaults
 * to 1.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class ProfileOrdersParams(retailSalesStatus: Int, dateYear: Int, page: Int = 1) : GdpParams() {

    var retailSalesStatus: Int = retailSalesStatus
    var dateYear: Int = dateYear
    var page: Int = page
}
