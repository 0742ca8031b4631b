/*
 * Renders a full-width Material button that shows a small progress spinner in place of its bold
 * label while loading, and is disabled for that time so taps are ignored. Callers may pass their
 * own colors, elevation choice and modifier; otherwise the theme's green colors are used.
 */
package com.alletia.gdp.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.alletia.gdp.activities.ui.theme.disabledGreenButtonColor
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.activities.ui.theme.gdpSicklyGreen

@Composable
fun GdpLoadingButton(
    text: String,
    modifier: Modifier = Modifier,
    buttonColors: ButtonColors? = null,
    elevated: Boolean = true,
    progressColor: Color = gdpMarineBlue,
    isLoading: Boolean = false,
    onClick: () -> Unit
) {
    // Passing any ButtonColors replaces both the normal and the disabled default background.
    val btnColors = buttonColors ?: ButtonDefaults.buttonColors(
        backgroundColor = gdpSicklyGreen,
        disabledBackgroundColor = disabledGreenButtonColor
    )
    // The caller's modifier is chained after fillMaxWidth.
    val btnModifier = Modifier
        .fillMaxWidth()
        .then(modifier)
    val btnElevation = if (elevated) {
        ButtonDefaults.elevation()
    } else {
        // Only default and pressed elevation are zeroed; other states keep the library defaults.
        ButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
        )
    }
    Button(
        onClick = { onClick() },
        modifier = btnModifier,
        enabled = !isLoading,
        elevation = btnElevation,
        colors = btnColors
    ) {
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = progressColor,
                strokeWidth = 2.dp
            )
        } else {
            Text(text = text, fontWeight = FontWeight.Bold)
        }
    }
}

@Preview(showBackground = true)
@Composable
fun GdpLoadingButtonPreview() {
    GdpLoadingButton(text = "ENTRAR", onClick = { })
}
