/*
 * Binds one cart item to the model, so each quantity passed in updates that item by its id.
 */
package com.alletia.gdp.activities

import com.alletia.gdp.model.CartItem

class BasketItemQuantityChange(
    private val viewModel: BasketModel,
    private val cartItem: CartItem,
) : (Double) -> Unit {

    override fun invoke(quantity: Double) {
        viewModel.updateQuantity(cartItem.itemId, quantity)
    }
}
