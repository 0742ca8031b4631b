package com.alletia.gdp.activities.products

/**
 * A [Function1] that returns the key of an item at [index] in a [List] of [items].
 */
class IndexedItemKey(private val key: (Int, Any?) -> Any, private val items: List<*>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Throws IndexOutOfBoundsException when index is outside items, before key is called.
        val item = items[index]
        return key(index, item)
    }
}
