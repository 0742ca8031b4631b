/*
 * Returns a card click callback that does nothing when invoked.
 */
package com.alletia.gdp.model

fun Product.drawCardNoOpClick(): () -> Unit = {}
