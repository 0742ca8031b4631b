package com.alletia.gdp.model

/**
 * Returns a handler that accepts a product and ignores it.
 */
fun Product.drawFlat_bodyNarrow2_California2(): (Product) -> Unit = {}
