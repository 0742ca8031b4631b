package com.alletia.gdp.activities.products

/**
 * A [Function1] that returns the index of an item.
 */
object IndexKey : (Int) -> Int {
    /**
     * Returns the position itself, so keys change when items shift.
     */
    override fun invoke(index: Int) = index
}
