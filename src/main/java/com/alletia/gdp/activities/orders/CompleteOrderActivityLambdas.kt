/*
 * Defines two mutable JVM fields that hold composable lambdas for order completion. The first is a
 * close icon drawn from a drawable resource. The second is a loading animation shaped as
 * AnimatedVisibility content. Callers read the fields directly, so assigning a new lambda replaces
 * it for every later reader.
 */
package com.alletia.gdp.activities.orders

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.alletia.gdp.R
import com.alletia.gdp.composables.GdpLoadingAnimation

/**
 * Holds the composable lambdas the close button and loading overlay reuse, created once so
 * recomposition keeps the same instances.
 */
object CompleteOrderActivityLambdas {

    @JvmField
    var closeIcon: @Composable () -> Unit =
        @Composable {
            // The close icon is decorative here, so a null content description keeps screen
            // readers from announcing it.
            Image(
                painter = painterResource(R.drawable.close),
                contentDescription = null
            )
        }

    /**
     * Receives the AnimatedVisibilityScope but ignores it; only the loading animation is drawn
     * while visible.
     */
    @JvmField
    var loadingAnimation: @Composable AnimatedVisibilityScope.() -> Unit =
        @Composable {
            GdpLoadingAnimation()
        }
}
