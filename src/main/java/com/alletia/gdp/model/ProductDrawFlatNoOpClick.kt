/*
 * Returns a click callback for flat rows that does nothing when invoked.
 */
package com.alletia.gdp.model

fun Product.drawFlatNoOpClick(): () -> Unit = {}
