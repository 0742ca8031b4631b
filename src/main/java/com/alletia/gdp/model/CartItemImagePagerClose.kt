/*
 * Invoking an instance calls close once, with no arguments and no other effect.
 */
package com.alletia.gdp.model

/**
 * Forwards to the close callback so the image pager can be dismissed.
 */
private class CartItemImagePagerClose(
    val close: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        close()
    }
}
