/*
 * A shared no-op callback for places that require a () -> Unit but need no action.
 */
package com.alletia.gdp.datamanager

internal object ProfileEmptyCallback : () -> Unit {
    override fun invoke() {}
}
