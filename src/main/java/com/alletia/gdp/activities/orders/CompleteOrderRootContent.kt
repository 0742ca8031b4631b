/*
 * Builds the root UI of the order completion flow from state holders that the activity owns and
 * passes in. invoke composes window insets, a background Surface and a centred Box. Inside the
 * Box, isSyncing chooses between a lone loading animation and the activity's screen with two
 * slide-up overlays. paymentParameters drives the payment overlay and termsShowing drives the
 * terms overlay. Each overlay receives the same MutableState objects, so its writes flow back
 * here. Reading .value during composition subscribes this content to those states, and any change
 * recomposes it.
 */
package com.alletia.gdp.activities.orders

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import com.google.accompanist.insets.ProvideWindowInsets
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.gdp.datamanager.responses.CheckoutEndResult

/**
 * Composable content for the order flow, driven entirely by the shared state holders passed in, so
 * it re-renders when any of them change.
 */
class CompleteOrderRootContent(
    private val activity: CompleteOrderActivity,
    private val isSyncing: MutableState<Boolean>,
    private val paymentParameters: MutableState<CheckoutEndResult?>,
    private val urlToPay: String?,
    private val closeOnError: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val salesId: String?,
    private val termsShowing: MutableState<Boolean>,
    private val termsUrl: MutableState<String>,
) {
    /**
     * The operator lets an instance be called like a composable function. The constructor
     * arguments stay fixed for that instance, while the values inside its states can change.
     */
    @Composable
    operator fun invoke() {
        // Inset animations are enabled so the IME padding below follows the keyboard as it slides
        // in and out.
        ProvideWindowInsets(windowInsetsAnimationsEnabled = true) {
            Surface(color = MaterialTheme.colors.background) {
                Box(
                    modifier = StatusBarsPadding(
                        NavigationBarsWithImePadding(Modifier)),
                    contentAlignment = Alignment.Center
                ) {
                    // While syncing, only the loading animation is shown and the screen plus both
                    // overlays are left out of composition.
                    if (isSyncing.value) {
                        // Nothing else is composed while syncing. When syncing ends, the screen
                        // and overlays enter composition afresh and lose any state they had
                        // remembered.
                        GdpLoadingAnimation()
                    } else {
                        // Drawn first so the payment and terms overlays that follow stack on top
                        // of it inside the Box.
                        activity.CompleteOrderScreen()
                        // Shown whenever payment parameters exist; setting them back to null
                        // slides the overlay down out of view.
                        AnimatedVisibility(
                            visible = paymentParameters.value != null,
                            enter = slideInVertically(initialOffsetY = PaymentSlideInOffset),
                            exit = slideOutVertically(targetOffsetY = PaymentSlideOutOffset)
                        ) {
                            // A new PaymentOverlayContent is built each time this block
                            // recomposes. It is then called at once with the
                            // AnimatedVisibilityScope passed as an argument.
                            PaymentOverlayContent(
                                urlToPay,
                                activity,
                                paymentParameters,
                                closeOnError,
                                error,
                                salesId
                            )(this)
                        }
                        // Composed after the payment overlay, so it draws above it if both are
                        // visible.
                        AnimatedVisibility(
                            visible = termsShowing.value,
                            enter = slideInVertically(initialOffsetY = TermsSlideInOffset),
                            exit = slideOutVertically(targetOffsetY = TermsSlideOutOffset)
                        ) {
                            // termsUrl is handed over as a state object, so the overlay reads the
                            // current URL rather than a string captured here.
                            TermsOverlayContent(
                                activity,
                                termsUrl
                            )(this)
                        }
                    }
                }
            }
        }
    }
}
