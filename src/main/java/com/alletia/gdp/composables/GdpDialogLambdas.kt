package com.alletia.gdp.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alletia.gdp.R

/**
 * Sample content for the dialog preview.
 */
@Suppress("ktlint", "detekt")
object GdpDialogLambdas {
    /**
     * Padding comes after fillMaxWidth, so a 360dp-wide parent leaves 328dp for the dialog.
     * The button action does nothing.
     */
    internal var sampleDialog: @Composable () -> Unit = {
        GdpDialog(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            title = "Titol",
            message = "Missatge",
            topIcon = R.drawable.popup_correct,
            buttonAction = {},
        )
    }
}
