/*
 * Adds a catalog id and two separate page numbers, catalogPage and page, to GdpParams, with no
 * defaults.
 */
package com.alletia.gdp.datamanager.requests

import com.alletia.gdp.datamanager.requests.base.GdpParams

class ProductsByCatalogParams(catalogId: String, catalogPage: Int, page: Int) : GdpParams() {
    var catalogId: String = catalogId
    var catalogPage: Int = catalogPage
    var page: Int = page
}
