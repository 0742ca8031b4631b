package com.alletia.gdp.composables

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The backtick name with a dollar sign would trip the linters' naming rules.
 */
@Suppress("ktlint", "detekt")
object `ComposableSingletons$GdpErrorBoxKt` {
    internal var lambda_1: @Composable () -> Unit = {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The Column gives the box a full-width parent. The message is fixed sample text.
            GdpErrorBox("Faltan campos obligatorios: Direcciones de envío")
        }
    }
}
