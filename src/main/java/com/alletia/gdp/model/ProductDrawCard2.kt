package com.alletia.gdp.model

/**
 * Returns a two-argument handler that ignores both the product and the count.
 */
fun Product.drawCard_California2(): (Product, Int) -> Unit = { _: Product, _: Int -> }
