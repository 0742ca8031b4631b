/*
 * Lowers a cart line's quantity by one order multiple per tap, never below the lowest quantity,
 * then mirrors the result in the text field and closes the keyboard. Both limits sit in
 * MutableState holders read through CartItem helpers, so the values current at tap time are used.
 */
package com.alletia.gdp.model

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import kotlin.math.roundToInt

private class CartItemQuantityDecrement(
    val cartItem: CartItem,
    val updateQty: (Double) -> Unit,
    val focusManager: FocusManager,
    val multipleQty: MutableState<Int?>,
    val editingText: MutableState<String>,
    val lowestQty: MutableState<Int?>,
) : () -> Unit {
    /**
     * Decrement is skipped when no lowest quantity is known, or when it would go below it.
     */
    override fun invoke() {
        if (CartItem.readLowestQty(lowestQty) != null) {
            // Only steps down while current quantity is above the minimum, e.g. 4 with lowest 2
            // becomes 2 with multiple 2.
            if (cartItem.salesQty >
                CartItem.readLowestQty(lowestQty) ?: 0
            ) {
                // Steps down by the order multiple, falling back to 1 when unset.
                val newQty = maxOf(
                    cartItem.salesQty - ((CartItem.readMultipleQty(multipleQty) ?: 1)),
                    (CartItem.readLowestQty(lowestQty) ?: 0).toDouble()
                )
                // maxOf clamps to the minimum when a full step would overshoot. For example, 5
                // with multiple 2 and lowest 4 gives max(3, 4) = 4.
                updateQty(newQty)
                // Keeps the text field in sync with the new value, shown as a whole number.
                CartItem.writeEditingText(editingText, newQty.roundToInt().toString())
            }
        }

        // Focus is cleared even when nothing changed, so the keyboard closes.
        focusManager.clearFocus(force = true)
    }
}
