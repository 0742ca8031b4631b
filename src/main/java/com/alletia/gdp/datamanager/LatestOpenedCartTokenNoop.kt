/*
 * A no-argument callback that does nothing, for places that require a completion callback.
 */
package com.alletia.gdp.datamanager

internal object LatestOpenedCartTokenNoop : () -> Unit {
	override fun invoke() = Unit
}
