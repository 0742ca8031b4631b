/*
 * Holds the sample error box content as a reassignable composable, which GdpErrorBoxPreview calls.
 */
package com.alletia.gdp.composables

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Sample content for the error box preview.
 */
@Suppress("ktlint", "detekt")
object GdpErrorBoxLambdas {
    /**
     * Because this is a var, other content can be assigned before the preview runs.
     */
    internal var sampleErrorBox: @Composable () -> Unit = {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The Column gives the box a full-width parent. The message is fixed sample text.
            GdpErrorBox("Faltan campos obligatorios: Direcciones de envío")
        }
    }
}
