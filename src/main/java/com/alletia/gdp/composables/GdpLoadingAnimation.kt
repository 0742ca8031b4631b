/*
 * Shows a centred marine blue spinner with 16dp of padding on every side. It takes no parameters,
 * so every caller gets the same look.
 */
package com.alletia.gdp.composables

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue

/**
 * The app's busy indicator: a marine blue spinner centred in the width it is given.
 */
@Composable
fun GdpLoadingAnimation() {
    // fillMaxWidth comes before padding, so the 16dp is taken from inside the full width: a 360dp
    // parent leaves 328dp for the spinner's area.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(color = GdpMarineBlue)
    }
}
