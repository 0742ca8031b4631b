/*
 * A callback that does nothing, for slots that require an action.
 */
package com.alletia.gdp.activities.products

internal object SearchPreviewEmptyAction : () -> Unit {
    override fun invoke() {

    }
}
