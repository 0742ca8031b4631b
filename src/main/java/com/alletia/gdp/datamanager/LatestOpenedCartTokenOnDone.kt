/*
 * Wraps a completion callback, so invoking this object just runs that callback.
 */
package com.alletia.gdp.datamanager

internal class LatestOpenedCartTokenOnDone(private val onDone: () -> Unit) : () -> Unit {
	override fun invoke() = onDone()
}
