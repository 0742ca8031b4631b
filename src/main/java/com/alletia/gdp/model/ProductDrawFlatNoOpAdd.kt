/*
 * Returns an add callback for flat rows that ignores its arguments.
 */
package com.alletia.gdp.model

fun Product.drawFlatNoOpAdd(): (Product, Int) -> Unit = { _: Product, _: Int -> }
