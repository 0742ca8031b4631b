package com.alletia.gdp.activities.products

/**
 * A [Function1] that returns the page of an item.
 */
object PageKey : (Int) -> Int {
    /**
     * Returns the page number unchanged, with no bounds check.
     */
    override fun invoke(page: Int): Int = page
}
