package com.alletia.gdp.model

/**
 * Returns a no-op click handler for this flat layout variant.
 */
fun Product.drawFlat_bodyNarrow2_California1(): () -> Unit = {}
