/*
 * Index-only key function that looks up items[index] and passes both to key.
 */
package com.alletia.gdp.activities.products

class SearchHistoryKey(
    private val key: (index: Int, item: String) -> Any,
    private val items: List<String>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
