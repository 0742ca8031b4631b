/*
 * Renders the checkout payment step: a list of payment methods from the CompleteOrderModel, a
 * terms switch and an order button that starts checkout. Loading, refreshing, the method list, the
 * selected method, the terms URL and the server error all live in the view model, so this screen
 * only reads them and writes back the selection and error text. Whether the terms are accepted and
 * which required-field messages are showing are held locally with remember. Every validation
 * message and the view model error are merged into one text for a single error box above the list.
 */
package com.alletia.gdp.activities.orders.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.alletia.gdp.R
import com.alletia.gdp.activities.orders.CompleteOrderModel
import com.alletia.gdp.activities.ui.theme.gdpLightGrey
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpBorderButton
import com.alletia.gdp.composables.GdpErrorBox
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.gdp.composables.GdpSwitch
import com.alletia.gdp.model.PaymentMode

/**
 * The vModel states are read inside the composable, so any change to them recomposes this screen.
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
fun PaymentScreen(vModel: CompleteOrderModel) {

    val paymentLoading = vModel.paymentLoading
    val paymentRefreshing = vModel.paymentRefreshing
    val paymentMethods = vModel.paymentMethods

    val swipeRefreshState = rememberSwipeRefreshState(false)
    // This is set again on every recomposition, so the pull-to-refresh indicator always follows
    // the view model's paymentRefreshing flag and not its own gesture state.
    swipeRefreshState.isRefreshing = paymentRefreshing.value

    val paymentScroll = rememberScrollState()

    val selectedPaymentMethod = vModel.selectedPaymentMethod

    // These flags are remembered only while this composable stays in the composition, so leaving
    // the screen resets the terms acceptance and any required-field messages.
    val acceptedTerms = remember { mutableStateOf(false) }
    val showTermsRequired = remember { mutableStateOf(false) }

    val payMethodRequired = remember { mutableStateOf(false) }

    val paymentError = vModel.paymentError

    val context = LocalContext.current

    // This joins up to three messages and puts a newline only between parts that are present. For
    // example, with a server error "Timeout", terms not accepted and a method chosen, the result
    // is "Timeout" then a newline and then the accept-terms text. With nothing to report, the
    // result is an empty string.
    val errorMsg = buildString {
        if(!paymentError.value.isBlank()) {
            append(paymentError.value)
            if(showTermsRequired.value || payMethodRequired.value) {
                append("\n")
            }
        }
        if(showTermsRequired.value) {
            append(stringResource(R.string.checkout_msg_acceptTerms))
            if(payMethodRequired.value) {
                append("\n")
            }
        }
        if(payMethodRequired.value) {
            append(stringResource(R.string.checkout_msg_setPayMethod))
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {

        // Pay Methods

        Row(
            modifier =
            Modifier
                .padding(top = 8.dp)
                .background(gdpMarineBlue)
                .padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.checkout_lbl_selectPayMethod),
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Every validation message and the server error appear in this one box, above the method
        // list.
        GdpErrorBox(
            errorMsg, modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)
        )

        Box(modifier = Modifier
            .fillMaxWidth()
            .weight(1f), contentAlignment = Alignment.Center) {
            // The full-area loading animation is used only for a refresh with no methods yet. A
            // refresh while methods are already listed keeps the list visible and relies on the
            // swipe indicator instead.
            AnimatedContent(
                paymentRefreshing.value && paymentMethods.value.isEmpty()
            ) { pUI ->
                when (pUI) {
                    true -> {
                        GdpLoadingAnimation()
                    }
                    else -> {
                        Column(modifier = Modifier.fillMaxSize()) {
                            // A pull gesture asks the view model to reload the methods, and the
                            // indicator then follows paymentRefreshing through the assignment
                            // above.
                            SwipeRefresh(state = swipeRefreshState, onRefresh = { vModel.loadPaymentMethods() }) {
                                Column(modifier = Modifier
                                    .fillMaxSize()
                                    .verticalScroll(paymentScroll)) {
                                    // An empty list just leaves the scrollable column blank,
                                    // because the loading animation covers only the refreshing
                                    // case.
                                    paymentMethods.value.forEach { payMethod ->
                                        Row(
                                            modifier =
                                            Modifier
                                                .fillMaxWidth()
                                                .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 4.dp)
                                                .background(gdpLightGrey)
                                                .clickable {
                                                    // The selection is stored in the view model, so it
                                                    // is the value checkout reads. Clearing
                                                    // payMethodRequired removes the "choose a method"
                                                    // message at once, without another button press.
                                                    selectedPaymentMethod.value = payMethod
                                                    payMethodRequired.value = false
                                                }
                                                .padding(horizontal = 12.dp, vertical = 12.dp),
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            Text(
                                                text = payMethod.txt,
                                                modifier = Modifier.weight(1f),
                                                color = gdpMarineBlue,
                                                fontSize = 16.sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                            Image(
                                                painterResource(
                                                    if (payMethod.id == selectedPaymentMethod.value?.id) {
                                                        R.drawable.check_on
                                                    } else {
                                                        R.drawable.check_off
                                                    }
                                                ),
                                                contentDescription = null
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        GdpSwitch(
            acceptedTerms.value,
            Modifier.fillMaxWidth(),
            stringResource(R.string.checkout_btn_terms),
            horizontalPadding = 16.dp,
            onTextClicked = {
                // Without a terms URL there is nothing to show, so report an error instead
                if (vModel.termsUrl.value.isBlank()) {
                    // Writing the view model error makes the message show up in the combined error
                    // box through errorMsg.
                    vModel.paymentError.value = context.getString(R.string.generic_datamanager_error)
                } else {
                    vModel.showTerms()
                }
            },
            onCheckedChange = { checked ->
                acceptedTerms.value = checked
                if (acceptedTerms.value) {
                    // Unchecking does not bring the terms message back. Only the order button sets
                    // it again.
                    showTermsRequired.value = false
                }
            }
        )

        // While the order request is loading, the button is replaced by a spinner, so it cannot be
        // pressed a second time.
        if (paymentLoading.value) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.padding(top = 16.dp, bottom = 32.dp),
                    color = gdpMarineBlue
                )
            }
        } else {
            GdpBorderButton(
                stringResource(R.string.checkout_btn_makeOrder),
                Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 32.dp)
            ) {
                // All three messages are cleared first, so only the problems found in this press
                // are shown.
                showTermsRequired.value = false
                payMethodRequired.value = false
                vModel.paymentError.value = ""
                // The two checks are independent, so both the terms message and the payment-method
                // message can appear together.
                if (!acceptedTerms.value) {
                    showTermsRequired.value = true
                }
                if (selectedPaymentMethod.value == null) {
                    payMethodRequired.value = true
                }
                if (acceptedTerms.value && selectedPaymentMethod.value != null) {
                    // Checkout starts only when the terms are accepted and a method is selected.
                    // Otherwise the messages set above explain what is missing.
                    vModel.checkoutEnd()
                }
            }
        }
    }
}
