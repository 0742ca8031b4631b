/*
 * Maps an index to a key by passing items[index] to key; an index outside items throws.
 */
package com.alletia.gdp

class MainViewItemKey (
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
