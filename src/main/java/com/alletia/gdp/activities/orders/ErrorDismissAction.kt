/*
 * Holds the activity and two MutableState objects it owns, so writes made when this action runs
 * are seen wherever those states are read.
 */
package com.alletia.gdp.activities.orders

import androidx.compose.runtime.MutableState

class ErrorDismissAction(
    private val activity: CompleteOrderActivity,
    private val error: MutableState<String>,
    private val closeOnError: MutableState<Boolean>
) : () -> Unit {
    // Clears the shown error and completes the order when the error closes the flow
    override fun invoke() {
        error.value = ""
        // Only an error flagged as closing the flow completes the order; other errors are simply
        // dismissed.
        if (closeOnError.value) {
            activity.vModel.onComplete()
        }
    }
}
