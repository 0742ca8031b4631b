/*
 * Writes every change of the quantity field into editingText through CartItem.writeEditingText;
 * the cart line's quantity is left untouched.
 */
package com.alletia.gdp.model

import androidx.compose.runtime.MutableState

/**
 * Stores each keystroke without committing it; the keyboard action commits it.
 */
private class CartItemQuantityTextChange(
    val editingText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        CartItem.writeEditingText(editingText, text)
    }
}
