/*
 * Click callback that hands the product and the amount fixed at construction to onAdd.
 */
package com.alletia.gdp.model

internal class ProductPurchaseAddToCart(
    private val onAdd: (Product, Int) -> Unit,
    private val product: Product,
    private val amount: Int
) : () -> Unit {
    override fun invoke() {
        onAdd(product, amount)
    }
}
