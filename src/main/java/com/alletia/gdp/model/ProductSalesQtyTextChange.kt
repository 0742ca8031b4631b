/*
 * Text callback like the purchase variant, but it stores the parsed quantity in salesQtyState;
 * blank text keeps the old value and unparsable text stores 0.
 */
package com.alletia.gdp.model

import androidx.compose.runtime.MutableState

private class ProductSalesQtyTextChange(private val editingTextState: MutableState<String>, private val salesQtyState: MutableState<Int>) : (String) -> Unit {
    override fun invoke(value: String) {
        editingTextState.value = value
        if (value.isNotBlank()) salesQtyState.value = value.toIntOrNull() ?: 0
    }
}
