/*
 * Text-field callback that always mirrors the typed text but reports an amount only for non-blank
 * input; blank text keeps the previous amount and unparsable text such as 12a reports 0.
 */
package com.alletia.gdp.model

import androidx.compose.runtime.MutableState

internal class ProductPurchaseQuantityTextChange(
    private val onAmountChanged: (Int) -> Unit,
    private val editingTextState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        editingTextState.value = value
        if (value.isNotBlank()) onAmountChanged(value.toIntOrNull() ?: 0)
    }
}
