package com.alletia.gdp.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * These are two separate empty RowScope slots. Each draws nothing inside the caller's Row.
 */
@Suppress("ktlint", "detekt")
object GdpToolbarLambdas {
    // Empty slot content
    internal var lambda_1: @Composable RowScope.() -> Unit = {}

    // Empty slot content
    internal var lambda_2: @Composable RowScope.() -> Unit = {}
}
