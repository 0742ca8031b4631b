/*
 * Adapts the order view model's completion step to a no-argument function value, so it can be
 * passed wherever a plain callback is expected.
 */
package com.alletia.gdp.activities.orders

class CompleteOrderAction(private val activity: CompleteOrderActivity) : Function0<Unit> {
    override fun invoke() {
        activity.vModel.onComplete()
    }
}
