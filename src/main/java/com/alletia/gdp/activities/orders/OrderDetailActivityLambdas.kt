/*
 * A single mutable JVM field holds a loading overlay lambda that callers pass as
 * AnimatedVisibility content. It emits a full-size translucent Shadow and then the loading
 * animation. Because the field is mutable, assigning it replaces the overlay for every later
 * reader.
 */
package com.alletia.gdp.activities.orders

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.scomposecomponents.components.Shadow

/**
 * Single shared instance of the loading overlay lambda, created once so recomposition keeps the
 * same instance.
 */
object OrderDetailActivityLambdas {

    /**
     * Content for an animated loading state, with the scope parameter unused.
     */
    @JvmField
    var loadingOverlay: @Composable AnimatedVisibilityScope.() -> Unit =
        @Composable {
            Shadow(modifier = Modifier.fillMaxSize(), color = Color(0x88FFFFFF))
            // Drawn after the shadow, so the animation sits on top of the translucent white layer
            // that covers the screen.
            GdpLoadingAnimation()
        }
}
