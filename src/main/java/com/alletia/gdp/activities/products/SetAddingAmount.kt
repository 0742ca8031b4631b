package com.alletia.gdp.activities.products

import androidx.compose.runtime.MutableState

/**
 * A [Function1] that sets the adding amount.
 * @property addingAmount The adding amount.
 */
class SetAddingAmount(private val addingAmount: MutableState<Int>) : (Int) -> Unit {
    override fun invoke(amount: Int) {
        // Writing the state value makes composables that read addingAmount recompose.
        addingAmount.value = amount
    }
}
