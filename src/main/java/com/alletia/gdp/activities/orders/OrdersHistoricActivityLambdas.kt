/*
 * Stores four composable lambdas for the order history screen in mutable JVM fields. Two are cart
 * button actions for a toolbar's RowScope slot, one is a loading overlay for AnimatedVisibility
 * content, and one is a pull-to-refresh indicator. None of them keeps state of its own. The
 * indicator draws everything from the SwipeRefreshState and trigger distance it is given, scaling
 * with the drag and tinted with the marine blue theme colour.
 */
package com.alletia.gdp.activities.orders

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.gdp.composables.GdpToolbarCartButton
import com.alletia.scomposecomponents.components.Shadow

/**
 * Shared lambdas for toolbar actions, the loading overlay and the pull-to-refresh indicator.
 */
object OrdersHistoricActivityLambdas {

    /**
     * Toolbar action slot; previewToolbarCartButton draws the same cart button under its own key,
     * so each call site keeps a separate instance.
     */
    @JvmField
    var toolbarCartButton: @Composable RowScope.() -> Unit =
        @Composable {
            // The RowScope receiver is not used, so no weight or alignment is applied to the
            // button inside the row.
            GdpToolbarCartButton()
        }

    /**
     * Covers the full screen with a translucent white shadow and then the animation, matching the
     * order detail overlay.
     */
    @JvmField
    var loadingOverlay: @Composable AnimatedVisibilityScope.() -> Unit =
        @Composable {
            // Shadow fills as much space as its parent allows, so how far the scrim reaches
            // depends on the container that shows this overlay.
            Shadow(modifier = Modifier.fillMaxSize(), color = Color(0x88FFFFFF))
            // Comes after the shadow so it is drawn above it.
            GdpLoadingAnimation()
        }

    /**
     * Indicator slot receives the refresh state and trigger distance and passes both straight
     * through, so the indicator follows the pull gesture.
     */
    @JvmField
    var refreshIndicator: @Composable (SwipeRefreshState, Dp) -> Unit =
        @Composable { state: SwipeRefreshState, refreshTriggerDistance: Dp ->
            SwipeRefreshIndicator(
                state = state,
                refreshTriggerDistance = refreshTriggerDistance,
                scale = true,
                contentColor = gdpMarineBlue
            )
        }

    @JvmField
    var previewToolbarCartButton: @Composable RowScope.() -> Unit =
        @Composable {
            GdpToolbarCartButton()
        }
}
