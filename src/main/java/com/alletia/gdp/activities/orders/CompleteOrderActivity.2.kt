package com.alletia.gdp.activities.orders

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.alletia.gdp.R
import com.alletia.gdp.activities.orders.screens.PaymentScreen
import com.alletia.gdp.activities.orders.screens.PersonalInfoScreen
import com.alletia.gdp.activities.orders.screens.ShippingScreen
import com.alletia.gdp.activities.ui.theme.gdpLightGrey
import com.alletia.gdp.activities.ui.theme.gdpSicklyGreen
import com.alletia.gdp.composables.GdpOrderIcon
import com.alletia.gdp.composables.GdpOrderLabel
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.scomposecomponents.components.simpleEnterTransition
import com.alletia.scomposecomponents.components.simpleExitTransition
import com.alletia.scomposecomponents.helpers.Direction

@OptIn(ExperimentalAnimationApi::class)
@Composable
fun CompleteOrderContent(vModel: CompleteOrderModel) {
    // Both values are read through delegated state, so changing either on the model recomposes the
    // header and the animated content.
    val currentScreen by vModel.currentScreen
    val currentDirection by vModel.currentDirection
    // A 1 dp wide, 36 dp tall grey line with 6 dp on each side, drawn between the three step
    // groups.
    val spacerModifier = Modifier
        .padding(horizontal = 6.dp, vertical = 0.dp)
        .width(1.dp)
        .height(36.dp)
        .background(gdpLightGrey)
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, end = 16.dp, top = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Only the active step's label takes the remaining row width
            val rowItemModifier = Modifier.weight(1f)
            // Each step repeats one pattern: the active screen gets the green background and the
            // white icon variant, the others grey and the plain icon.
            GdpOrderIcon(
                if (currentScreen == CompleteOrderScreen.PersonalInfo) gdpSicklyGreen else gdpLightGrey,
                if (currentScreen == CompleteOrderScreen.PersonalInfo) R.drawable.icon_nom_blanc else R.drawable.icon_nom
            )
            // The weighted modifier goes only to the active label, so it alone stretches and
            // pushes the later steps to the row's end; the others keep their natural width.
            GdpOrderLabel(1, R.string.checkout_lbl_step1Title, currentScreen == CompleteOrderScreen.PersonalInfo, if (currentScreen == CompleteOrderScreen.PersonalInfo) rowItemModifier else Modifier)
            Spacer(spacerModifier)
            GdpOrderIcon(
                if (currentScreen == CompleteOrderScreen.Shipping) gdpSicklyGreen else gdpLightGrey,
                if (currentScreen == CompleteOrderScreen.Shipping) R.drawable.icon_enviament_blanc else R.drawable.icon_enviament
            )
            GdpOrderLabel(2, R.string.checkout_lbl_step2Title, currentScreen == CompleteOrderScreen.Shipping, if (currentScreen == CompleteOrderScreen.Shipping) rowItemModifier else Modifier)
            Spacer(spacerModifier)
            GdpOrderIcon(
                if (currentScreen == CompleteOrderScreen.Payment) gdpSicklyGreen else gdpLightGrey,
                if (currentScreen == CompleteOrderScreen.Payment) R.drawable.icon_pago_blanc else R.drawable.icon_pago
            )
            GdpOrderLabel(3, R.string.checkout_lbl_step3Title, currentScreen == CompleteOrderScreen.Payment, if (currentScreen == CompleteOrderScreen.Payment) rowItemModifier else Modifier)
        }
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The transition is chosen from currentDirection, not from the screen change itself,
            // so the direction must be set before currentScreen changes or the previous
            // direction's animation is used.
            AnimatedContent(
                targetState = currentScreen,
                transitionSpec = {
                    when (currentDirection) {
                        // Left and Right each apply one helper's transition for 300 ms; any other
                        // direction falls through to an instant switch.
                        Direction.Left -> {
                            simpleExitTransition(COMPLETE_ORDER_ANIMATION_DURATION)
                        }
                        Direction.Right -> {
                            simpleEnterTransition(COMPLETE_ORDER_ANIMATION_DURATION)
                        }
                        else -> {
                            // A zero duration swaps screens with no visible animation, for example
                            // when no direction has been set.
                            simpleEnterTransition(0)
                        }
                    }
                }
            ) { targetCount ->
                when (targetCount) {
                    CompleteOrderScreen.PersonalInfo -> {
                        PersonalInfoScreen(vModel)
                    }
                    CompleteOrderScreen.Shipping -> {
                        ShippingScreen(vModel)
                    }
                    CompleteOrderScreen.Payment -> {
                        PaymentScreen(vModel)
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }
        }
    }
}

/**
 * Milliseconds, used for the Left and Right screen transitions.
 */
const val COMPLETE_ORDER_ANIMATION_DURATION = 300

@Composable
@Preview(showBackground = true)
fun CompleteOrderPreview() {
    // Starting on Shipping lets the preview show the middle step highlighted with its label
    // stretched.
    val vModel = CompleteOrderModel(true).apply {
        currentScreen.value = CompleteOrderScreen.Shipping
    }
    Surface(color = MaterialTheme.colors.background) {
        Column(Modifier.fillMaxWidth()) {
            GdpToolbar(R.drawable.nav_back, stringResource(id = R.string.checkout_title))
            CompleteOrderContent(vModel)
        }
    }
}
