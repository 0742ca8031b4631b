/*
 * A no-argument callback that sets its cart item as the model's opened image carousel.
 */
package com.alletia.gdp.activities

import com.alletia.gdp.model.CartItem

class BasketItemOpenImageAction(
    private val viewModel: BasketModel,
    private val cartItem: CartItem,
) : () -> Unit {

    override fun invoke() {
        viewModel.openedImageCarousel = cartItem
    }
}
