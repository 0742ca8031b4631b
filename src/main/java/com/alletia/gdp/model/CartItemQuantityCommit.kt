/*
 * Commits a typed cart quantity on the keyboard action. It parses the pending text, writes the
 * result into the cart line, reports it through updateQty, then drops focus.
 */
package com.alletia.gdp.model

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

private class CartItemQuantityCommit(
    val cartItem: CartItem,
    val updateQty: (Double) -> Unit,
    val focusManager: FocusManager,
    val editingText: MutableState<String>,
) : (KeyboardActionScope) -> Unit {
    /**
     * Runs on the keyboard action: commits the typed text as the quantity.
     */
    override fun invoke(keyboardActions: KeyboardActionScope) {
        // Text that does not parse as a number becomes 0.0, which clears the line.
        cartItem.salesQty = CartItem.readEditingText(editingText).toDoubleOrNull() ?: 0.0
        updateQty(cartItem.salesQty)
        // force = true drops focus even from a component that has captured it.
        focusManager.clearFocus(force = true)
    }
}
