/*
 * A shared zero-argument callback whose invoke returns Unit and touches no state.
 */
package com.alletia.gdp

/**
 * No-op action, so a preview can supply a click handler.
 */
internal object MainPreviewNavigateToSettings : () -> Unit {
    override fun invoke() = Unit
}
