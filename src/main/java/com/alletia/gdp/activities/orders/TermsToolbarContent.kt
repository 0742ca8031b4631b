/*
 * Draws the toolbar for the terms screen, showing the title the terms web view writes into
 * termsTitle. It reads termsTitle.value while composing, so each title change recomposes the
 * toolbar. The close icon's press is routed to a TermsBackAction built on the activity.
 */
package com.alletia.gdp.activities.orders

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpToolbar

class TermsToolbarContent(
    private val termsTitle: MutableState<String>,
    private val activity: CompleteOrderActivity
) {
    @Composable
    operator fun invoke() {
        // Recomposition skipping is left to the Compose compiler.
        run {
            // White title text on the marine blue background, with the close drawable as the home
            // icon.
            GdpToolbar(
                homeIcon = R.drawable.close,
                title = termsTitle.value,
                titleColor = Color.White,
                onHomePressed = TermsBackAction(activity),
                backgroundColor = gdpMarineBlue
            )
        }
    }
}
