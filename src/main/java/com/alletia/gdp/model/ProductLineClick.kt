/*
 * Passes the stored product line to the listener on click; a null listener makes the click do
 * nothing.
 */
package com.alletia.gdp.model

internal class ProductLineClick(
    private val onProductLineClicked: ((String) -> Unit)?,
    private val productLine: String
) : () -> Unit {
    override fun invoke() {
        onProductLineClicked?.invoke(productLine)
    }
}
