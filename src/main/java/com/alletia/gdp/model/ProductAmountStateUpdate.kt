/*
 * Callback that writes each received quantity straight into a shared Compose state.
 */
package com.alletia.gdp.model

import androidx.compose.runtime.MutableState

private class ProductAmountStateUpdate(private val amount: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(value: Int) {
        amount.value = value
    }
}
