/*
 * Keeps two composable lambdas for the basket screen in mutable JVM fields, and each field has a
 * getter that returns the stored reference. The overlay lambda has an AnimatedVisibilityScope
 * receiver, so it fits an AnimatedVisibility content slot. The icon lambda takes no receiver.
 * Assigning a new lambda to a field changes what every later getter call returns.
 */
package com.alletia.gdp.activities

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.alletia.gdp.R
import com.alletia.gdp.composables.GdpLoadingAnimation

/**
 * Holds shared composable lambdas for the basket screen, each built once and reused across
 * recompositions instead of being allocated on every call.
 */
object BasketActivityLambdas {
    /**
     * Full-screen loading overlay with a translucent white scrim; the no-op clickable stops
     * touches from reaching content underneath while it is visible.
     */
    @kotlin.jvm.JvmField
    internal var loadingOverlay: @Composable AnimatedVisibilityScope.() -> Unit =
            @Composable {
                // The composed factory gives each place the modifier is used its own remembered
                // interaction source, because remember needs a composition to run in. The click
                // handling comes after fill and background, so it covers the whole scrim.
                Box(modifier = Modifier.fillMaxSize().background(
                        Color(0x99FFFFFF))
                        .composed(factory = {
                            // Swallows clicks behind the loading overlay without a ripple
                            val interactionSource = remember { MutableInteractionSource() }
                            clickable(interactionSource = interactionSource, indication = null, onClick = {})
                        }), contentAlignment = Alignment.Center, content = {
                    GdpLoadingAnimation()
                })
            }

    /**
     * Delete icon with an empty content description, so accessibility services give it no spoken
     * label.
     */
    @kotlin.jvm.JvmField
    internal var deleteIcon: @Composable () -> Unit = composableLambdaInstance(
            -985536244,
            false,
            @Composable {
                // The block is wrapped by composableLambdaInstance with its key and the tracked
                // flag set to false. The cast then turns the result back into a plain composable
                // function type.
                Image(painterResource(id = R.drawable.nav_eliminar), "")
            }
    ) as @Composable () -> Unit

    /**
     * Accessor returns the same shared instance every time.
     */
    internal fun getLoadingOverlay() = loadingOverlay

    /**
     * Returns whatever deleteIcon holds at the moment of the call, so a reassignment of the field
     * is seen by later callers.
     */
    internal fun getDeleteIcon() = deleteIcon
}
