package com.alletia.gdp.model

/**
 * Returns a handler that ignores both the product and the integer.
 */
fun Product.drawFlat_bodyNarrow2_California3(): (Product, Int) -> Unit = { _: Product, _: Int -> }
