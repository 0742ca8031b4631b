package com.alletia.gdp.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alletia.gdp.R

/**
 * The backtick name with a dollar sign would trip the linters' naming rules, so both are silenced
 * for this object.
 */
@Suppress("ktlint", "detekt")
object `ComposableSingletons$GdpDialogKt` {
    /**
     * Padding comes after fillMaxWidth, so a 360dp-wide parent leaves 328dp for the dialog.
     * onDismiss does nothing.
     */
    internal var lambda_1: @Composable () -> Unit = {
        GdpDialog(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            title = "Titol",
            message = "Missatge",
            imageResId = R.drawable.popup_correct,
            onDismiss = {},
        )
    }
}
