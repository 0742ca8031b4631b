/*
 * Click callback that passes its stored product to the stock request handler.
 */
package com.alletia.gdp.model

private class ProductRequestStockClick(
    private val requestStock: (Product) -> Unit,
    private val product: Product
) : () -> Unit {
    override fun invoke() {
        requestStock.invoke(product)
    }
}
