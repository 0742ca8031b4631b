package com.alletia.gdp.datamanager.responses

import com.alletia.gdp.model.Product

/**
 * ProductByIdResult
 *
 * Element inside the product by id method response.
 */

class ProductByIdResult (
    var productInfo: Product?
)
