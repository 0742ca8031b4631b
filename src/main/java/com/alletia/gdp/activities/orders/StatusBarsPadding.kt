/*
 * Adds top padding matching the status-bar inset, read from the Accompanist insets local, to the
 * given modifier; callers write StatusBarsPadding(modifier) during composition.
 */
package com.alletia.gdp.activities.orders

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues

object StatusBarsPadding {
    @Composable
    operator fun invoke(composed: Modifier): Modifier {
        // Only applyTop is passed, so sides and bottom get no status-bar padding.
        return composed.padding(
            rememberInsetsPaddingValues(
                LocalWindowInsets.current.statusBars,
                applyTop = true
            )
        )
    }
}
