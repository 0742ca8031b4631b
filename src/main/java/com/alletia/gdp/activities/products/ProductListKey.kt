/*
 * Turns an index-and-product key function into an index-only one by looking up items[index].
 */
package com.alletia.gdp.activities.products

import com.alletia.gdp.model.Product

class ProductListKey(private val key: (index: Int, item: Product) -> Any, private val items: List<Product>) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
