/*
 * Calls updateQty with 0.0 and nothing else; no cart line object is passed in.
 */
package com.alletia.gdp.model

private class CartItemRemoveFromCart(
    val updateQty: (Double) -> Unit,
) : () -> Unit {
    /**
     * Sets quantity to zero, which is how this line is cleared from the cart.
     */
    override fun invoke() {
        updateQty(0.0)
    }
}
