/*
 * Pads a modifier by the combined insets of the soft keyboard and the navigation bars, read from
 * the Accompanist window-insets composition local; the operator invoke lets callers write
 * NavigationBarsWithImePadding(modifier) inside composition.
 */
package com.alletia.gdp.activities.orders

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.derivedWindowInsetsTypeOf
import com.google.accompanist.insets.rememberInsetsPaddingValues

object NavigationBarsWithImePadding {
    @Composable
    operator fun invoke(composed: Modifier): Modifier {
        val ime = LocalWindowInsets.current.ime
        val navigationBars = LocalWindowInsets.current.navigationBars
        // Combined insets of the IME and the navigation bars
        val insets = remember(ime, navigationBars) {
            derivedWindowInsetsTypeOf(ime, navigationBars)
        }
        // Top is deliberately not requested, leaving status-bar spacing to a separate modifier.
        return composed.padding(
            rememberInsetsPaddingValues(
                insets,
                applyStart = true,
                applyEnd = true,
                applyBottom = true
            )
        )
    }
}
