/*
 * Adds a category id and a page number to GdpParams, and page defaults to 1.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class ProductsByCategoryParams(categoryId: String, page: Int = 1) : GdpParams() {
    var categoryId: String = categoryId
    var page: Int = page
}
