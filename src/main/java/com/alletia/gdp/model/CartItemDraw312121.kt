package com.alletia.gdp.model

/**
 * Forwards a tap to the image-click callback unchanged.
 */
private class CartItemDraw312121(
    val onImageClicked: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onImageClicked()
    }
}
