/*
 * Wraps onImageClicked as a function object; invoking it only calls that callback.
 */
package com.alletia.gdp.model

/**
 * Forwards a tap to the image-click callback unchanged.
 */
private class CartItemImageClick(
    val onImageClicked: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onImageClicked()
    }
}
