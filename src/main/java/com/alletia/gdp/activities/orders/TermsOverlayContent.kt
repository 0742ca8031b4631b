/*
 * Composes the activity's terms screen from whatever URL termsUrl holds. The operator invoke takes
 * an AnimatedVisibilityScope, so an instance can stand where such animated content is expected.
 */
package com.alletia.gdp.activities.orders

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Shows the terms screen for the URL currently held in termsUrl.
 */
internal class TermsOverlayContent(
    private val activity: CompleteOrderActivity,
    private val termsUrl: MutableState<String>,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Reading termsUrl.value here makes a change to the URL recompose the terms screen.
        activity.TermsScreen(termsUrl.value)
    }
}
