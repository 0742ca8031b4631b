package com.alletia.gdp.activities.orders

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpToolbar

/**
 * Toolbar for the terms screen; its title follows the page title reported by the web view.
 */
class TermsToolbarContent(
    private val termsTitle: MutableState<String>,
    private val activity: CompleteOrderActivity
) : (@Composable (Composer, Int) -> Unit) {
    @Composable
    override fun invoke(p1: Composer, p2: Int) {
        // Skip recomposition only when the changed bits show no parameter changed and the composer
        // allows skipping.
        if (p2.and(0xb).xor(2) == 0 && p1.skipping) {
            p1.skipToGroupEnd()
        } else {
            GdpToolbar(
                iconDesc = R.drawable.close,
                title = termsTitle.value,
                titleColor = Color.White,
                backIconAction = TermsBackAction(activity),
                backgroundColor = gdpMarineBlue
            )
        }
    }
}
