/*
 * Returns an add-to-cart callback that ignores both product and amount.
 */
package com.alletia.gdp.model

fun Product.drawCardNoOpAdd(): (Product, Int) -> Unit = { _: Product, _: Int -> }
