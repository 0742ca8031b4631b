/*
 * One shared (Product, Int) -> Unit instance whose call leaves all state unchanged.
 */
package com.alletia.gdp.activities.products

import com.alletia.gdp.model.Product

/**
 * No-op add callback; product and quantity are accepted and ignored.
 */
object PreviewNoOpAdd : (Product, Int) -> Unit {

    override fun invoke(product: Product, quantity: Int) {
    }

}
