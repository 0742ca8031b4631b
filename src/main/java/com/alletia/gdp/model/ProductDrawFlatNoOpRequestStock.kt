/*
 * Returns a stock-request callback that ignores the product it receives.
 */
package com.alletia.gdp.model

fun Product.drawFlatNoOpRequestStock(): (Product) -> Unit = {}
