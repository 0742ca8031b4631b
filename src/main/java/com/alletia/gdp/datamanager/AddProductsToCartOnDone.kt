/*
 * Invoking it hands whatever the shared builder holds at that moment to onDone, so text appended
 * after construction is included.
 */
package com.alletia.gdp.datamanager

/**
 * Delivers the accumulated messages in a single call once all products are processed.
 */
class AddProductsToCartOnDone(private val onDone: (message: String) -> Unit, private val messages: StringBuilder) :
    () -> Unit {
    override operator fun invoke() {                     /* Post-Service Actions */
        onDone(messages.toString())
    }
}
