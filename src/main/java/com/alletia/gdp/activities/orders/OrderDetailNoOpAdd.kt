/*
 * A shared two-argument callback that takes a product and an integer and returns Unit with no
 * effect.
 */
package com.alletia.gdp.activities.orders

import com.alletia.gdp.model.Product

/**
 * Used as a product callback where a selection needs no response; both arguments are ignored.
 */
object OrderDetailNoOpAdd: Function2<Product, Int, Unit> {
    override fun invoke(p1: Product, p2: Int) {
        // Intentionally does nothing
    }
}
