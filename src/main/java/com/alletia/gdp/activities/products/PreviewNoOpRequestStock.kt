/*
 * A singleton (Product) -> Unit. Invoking it returns at once with no side effect.
 */
package com.alletia.gdp.activities.products

import com.alletia.gdp.model.Product

/**
 * No-op product callback, so a caller can pass a handler without acting on the product.
 */
object PreviewNoOpRequestStock : (Product) -> Unit {

    override fun invoke(product: Product) {
    }

}
