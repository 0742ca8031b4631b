/*
 * Wraps Compose content in MaterialTheme using the light palette below and this package's
 * Typography and Shapes.
 */
package com.alletia.gdp.activities.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Only these four colors are overridden; every other slot keeps its lightColors default, and
 * GarciaDePouTheme applies this palette unconditionally.
 */
private val LightColorPalette = lightColors(
    primary = GdpMarineBlue,
    primaryVariant = GdpMarineBlue,
    secondary = GdpLightNavy,
    background = Color.White
)

@Composable
fun GarciaDePouTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colors = LightColorPalette,
        typography = Typography,
        shapes = Shapes,
        content = content
    )
}
