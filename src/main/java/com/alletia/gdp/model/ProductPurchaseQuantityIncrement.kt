/*
 * Plus-button callback that forces focus off, then raises the quantity by multipleQty with no
 * upper bound and pushes the sum to the text state and onAmountChanged.
 */
package com.alletia.gdp.model

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class ProductPurchaseQuantityIncrement(
    private val focusManager: FocusManager,
    private val amount: Int,
    private val product: Product,
    private val onAmountChanged: (Int) -> Unit,
    private val editingTextState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus(true)
        // Throws if multipleQty is null; e.g. amount 6 with multipleQty 4 shows and reports 10.
        editingTextState.value = (amount + product.multipleQty!!).toString()
        onAmountChanged(amount + product.multipleQty!!)
    }
}
