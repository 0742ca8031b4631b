/*
 * Declares the app's Compose color constants as packed ARGB hex values, where the top byte is
 * alpha and the rest is RGB.
 */
package com.alletia.gdp.activities.ui.theme

import androidx.compose.ui.graphics.Color

val Purple200 = Color(0xFFBB86FC)
val Purple500 = Color(0xFF6200EE)
val Purple700 = Color(0xFF3700B3)
val Teal200 = Color(0xFF03DAC5)

val GdpMarineBlue = Color(0xFF002D72)
/**
 * Same RGB as GdpMarineBlue, but alpha 0xCC makes it about 80% opaque (204/255).
 */
val GdpMarineBlueTransparent = Color(0xCC002D72)
val GdpLightNavy = Color(0xFF19518E)

val GdpGrey = Color(0xFFB1B1B0)
val GdpLightGrey = Color(0xFFEEEEEE)
val GdpVeryLightGrey = Color(0xFFF7F7F7)
val GdpIceBlue = Color(0xFFE8F3F6)

val FormFieldBorderColor = Color(0xFFE6E9ED)
val FormFieldBackgroundColor = Color(0xFFF7F7F7)
val GdpSicklyGreen = Color(0xFFBEDB39)
/**
 * GdpSicklyGreen's RGB with alpha 0xAA, about 67% opaque (170/255).
 */
val DisabledGreenButtonColor = Color(0xAABEDB39)
val NavCartItemsCountBackgroundColor = Color(0xFFE8F3F6)
val GdpErrorColor = Color(0xFFEE333E)
