/*
 * Wraps caller content in a press animation: while a finger is down, scale and elevation spring
 * toward their pressed values, and a completed tap calls onClick. The animated elevation and a
 * modifier carrying the scale and tap handling go to onReady, which applies them. When disabled,
 * onReady gets the normal elevation and a bare Modifier.
 */
package com.alletia.scomposecomponents.components

import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun CardScaleElevationTransition(
    elevationPressed: Dp = 1.dp,
    elevationNormal: Dp = 6.dp,
    scalePressed: Float = 0.9f,
    enabled: Boolean = true,
    onClick: () -> Unit = {},
    onReady: @Composable (Dp, Modifier) -> Unit,
) {
    if (enabled) {
        var isPressed by remember { mutableStateOf(false) }
        // The tap handler below starts once; it reads the latest onClick through this state.
        val currentOnClick by rememberUpdatedState(onClick)

        // Both animations follow this one transition, so scale and elevation always head toward
        // the same pressed or released state.
        val transition = updateTransition(targetState = isPressed, label = "Pressed")

        val elevation by transition.animateDp(
            transitionSpec = { spring(visibilityThreshold = Dp.VisibilityThreshold) },
            label = "Elevation",
        ) { pressed ->
            if (pressed) {
                elevationPressed
            } else {
                elevationNormal
            }
        }

        // With the defaults, a press springs the scale from 1 to 0.9, shrinking the content by a
        // tenth.
        val scale by transition.animateFloat(
            transitionSpec = { spring() }, label = "Scale",
        ) { pressed ->
            if (pressed) {
                scalePressed
            } else 1f
        }

        val modifier =
            Modifier
                .scale(scale)
                .pointerInput(Unit) {
                    // isPressed is cleared after every press, but onClick runs only when
                    // tryAwaitRelease reports a release rather than a cancelled gesture.
                    detectTapGestures(
                        onPress = {
                            isPressed = true
                            if (tryAwaitRelease()) {
                                currentOnClick()
                            }
                            isPressed = false
                        },
                    )
                }
        onReady(elevation, modifier)
    } else {
        // This branch holds no remembered state, so switching enabled off drops any pressed state.
        onReady(
            elevationNormal,
            Modifier,
        )
    }
}
