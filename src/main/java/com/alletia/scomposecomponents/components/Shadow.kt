/*
 * Draws a spacer filled with the given color that passes taps to onClick through
 * noRippleClickable; its size comes entirely from the modifier.
 */
package com.alletia.scomposecomponents.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

@Composable
fun Shadow(
    modifier: Modifier = Modifier,
    color: Color = Color(0x88000000),
    onClick: () -> Unit = {}
) {
    Spacer(
        modifier = modifier
            .background(color)
            .noRippleClickable(onClick)
    )
}
