/*
 * Adds a press effect to a modifier: a remembered flag set by raw touch events drives one
 * transition that animates shadow elevation and scale together.
 */
package com.alletia.scomposecomponents.components

import android.view.MotionEvent
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.updateTransition
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

fun Modifier.scaleElevationTransition(
    elevationPressed: Dp = 1.dp,
    elevationNormal: Dp = 6.dp,
    scalePressed: Float = 0.9f,
    onClick: () -> Unit = {}
) = composed {
    var pressState by remember { mutableStateOf(false) }

    // Both animations share this transition, so they start and settle in step whenever pressState
    // flips.
    val transition = updateTransition(pressState, label = "Pressed")
    val elevation by transition.animateDp(
        label = "Elevation"
    ) {
        if (it) elevationPressed else elevationNormal
    }
    val scale by transition.animateFloat(
        label = "Scale"
    ) {
        // With the defaults, the element shrinks to 0.9 of its size while pressed and returns to
        // 1f on release.
        if (it) scalePressed else 1f
    }

    // Scale comes first, so the shadow added after it is scaled along with the content.
    this
        .scale(scale)
        .shadow(elevation = elevation)
        // Press state follows the touch; a released touch counts as a click
        .pointerInteropFilter {
            // Other actions, such as moves, return false and are not consumed.
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    pressState = true
                    true
                }
                MotionEvent.ACTION_UP -> {
                    pressState = false
                    onClick.invoke()
                    true
                }
                // Cancel only clears the press; onClick is not invoked.
                MotionEvent.ACTION_CANCEL -> {
                    pressState = false
                    true
                }
                else -> false
            }
        }
}
