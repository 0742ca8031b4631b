/*
 * Callable that runs CompleteOrderActivity's step-aware back handling.
 */
package com.alletia.gdp.activities.orders

class TermsBackAction(
    private val activity: CompleteOrderActivity
) : ()-> Unit {
    override fun invoke() {
        this.activity.onBackPressed()
    }
}
