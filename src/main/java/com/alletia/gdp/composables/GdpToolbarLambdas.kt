package com.alletia.gdp.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * These are two separate empty RowScope slots. Each draws nothing inside the caller's Row.
 */
@Suppress("ktlint", "detekt")
object GdpToolbarLambdas {
    // Empty slot content
    internal var emptyActivityToolbarActions: @Composable RowScope.() -> Unit = {}

    // Empty slot content
    internal var emptyToolbarActions: @Composable RowScope.() -> Unit = {}
}
