/*
 * Adds a product line string and a page number to GdpParams, and page defaults to 1.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class ProductsByProductLineParams(productLine: String, page: Int = 1) : GdpParams() {
    var productLine: String = productLine
    var page: Int = page
}
