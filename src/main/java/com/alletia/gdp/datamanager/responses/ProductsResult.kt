/*
 * Holds a nullable list of Product plus a nullable countTotal.
 */
package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.model.Product

class ProductsResult(
    var products: List<Product>?,
    var countTotal: Int?
)
