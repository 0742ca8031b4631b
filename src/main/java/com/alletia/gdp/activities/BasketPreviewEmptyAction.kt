/*
 * A singleton no-argument callback whose invoke does nothing at all.
 */
package com.alletia.gdp.activities

object BasketPreviewEmptyAction : () -> Unit {
	override fun invoke() {
    }
}
