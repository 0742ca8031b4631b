/*
 * Minus-button callback that forces focus off, lowers the quantity by the product's multipleQty,
 * clamps it at lowestQty, then writes the result to both the editable text and onAmountChanged.
 */
package com.alletia.gdp.model

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

internal class ProductPurchaseQuantityDecrement(
    private val focusManager: FocusManager,
    private val amount: Int,
    private val product: Product,
    private val onAmountChanged: (Int) -> Unit,
    private val editingTextState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        focusManager.clearFocus(true)
        // Throws if multipleQty or lowestQty is null; e.g. amount 10, multipleQty 4, lowestQty 8
        // gives 6, which is raised to 8.
        var amountTemp = amount - product.multipleQty!!
        // Never go below the lowest allowed quantity
        if (amountTemp < product.lowestQty!!) {
            amountTemp = product.lowestQty!!
        }
        editingTextState.value = amountTemp.toString()
        onAmountChanged(amountTemp)
    }
}
