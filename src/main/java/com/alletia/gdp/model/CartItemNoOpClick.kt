/*
 * Fills a () -> Unit slot where a tap must be accepted yet ignored.
 */
package com.alletia.gdp.model

/**
 * No-op click handler, for taps that should do nothing.
 */
private class CartItemNoOpClick : () -> Unit {
    override fun invoke() {
    }
}
