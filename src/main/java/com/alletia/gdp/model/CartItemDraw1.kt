package com.alletia.gdp.model

/**
 * No-op click handler, for taps that should do nothing.
 */
private class CartItemDraw1 : () -> Unit {
    override fun invoke() {
    }
}
