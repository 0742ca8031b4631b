/*
 * An action that calls onComplete on the activity's view model when invoked.
 */
package com.alletia.gdp.activities.orders

/**
 * Same behaviour as CompleteOrderAction, also calling onComplete on the view model.
 */
class CompleteOrderSuccessAction(private val activity: CompleteOrderActivity) : Function0<Unit> {
    override fun invoke() {
        activity.vModel.onComplete()
    }
}
