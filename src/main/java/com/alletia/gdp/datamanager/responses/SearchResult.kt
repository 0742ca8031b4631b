/*
 * Groups an email, a Product list and countTotal, each of them nullable.
 */
package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.model.Product

class SearchResult(
    var email: String?,
    var products: List<Product>?,
    var countTotal: Int?
)
