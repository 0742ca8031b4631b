/*
 * Raises a cart line's quantity by one order multiple when a multiple is known, then mirrors the
 * new value in the text field. Focus is cleared in every case.
 */
package com.alletia.gdp.model

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import kotlin.math.roundToInt

private class CartItemQuantityIncrement(
    val cartItem: CartItem,
    val updateQty: (Double) -> Unit,
    val focusManager: FocusManager,
    val multipleQty: MutableState<Int?>,
    val editingText: MutableState<String>,
) : () -> Unit {
    /**
     * Increment only happens when a multiple is known; no upper limit is checked here.
     */
    override fun invoke() {
        if (CartItem.readMultipleQty(multipleQty) != null) {
            // E.g. quantity 2 with multiple 2 becomes 4.
            val newQty = cartItem.salesQty + (CartItem.readMultipleQty(multipleQty) ?: 1)
            updateQty(newQty)
            // roundToInt turns 4.0 into "4", so the field shows no decimal part; a fractional
            // total is rounded to the nearest whole number.
            CartItem.writeEditingText(editingText, newQty.roundToInt().toString())
        }

        // Clears focus whether or not the quantity changed.
        focusManager.clearFocus(force = true)
    }
}
