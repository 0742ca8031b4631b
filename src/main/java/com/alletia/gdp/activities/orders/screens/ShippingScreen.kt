/*
 * Renders the checkout shipping step from values held in CompleteOrderModel, and switches between
 * two layouts depending on whether a billing address is set. With a billing address, it shows that
 * address and, unless the cart is a warehouse pickup, a choice between reusing it for shipping or
 * picking a delivery address from the profile. It then shows the shipping method and cost, a
 * comment field and a button that hands everything to setCheckoutInfo. Without a billing address,
 * it shows a new-address form whose fields write straight into the model, and whose save button
 * calls submitNewAddress. The screen itself keeps only the scroll position and a remembered
 * address count; every other value is read and written through the model's .value holders, so the
 * model's methods see the edits as they are made.
 */
package com.alletia.gdp.activities.orders.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alletia.gdp.R
import com.alletia.gdp.activities.orders.CompleteOrderModel
import com.alletia.gdp.activities.ui.theme.FormFieldBackgroundColor
import com.alletia.gdp.activities.ui.theme.GdpLightGrey
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.gdp.composables.GdpBorderButton
import com.alletia.gdp.composables.GdpButton
import com.alletia.gdp.composables.GdpErrorBox
import com.alletia.gdp.composables.GdpFormField
import com.alletia.gdp.composables.GdpSwitch
import com.alletia.gdp.objects.getCurrency
import com.alletia.scomposecomponents.components.FillSpacer
import com.alletia.scomposecomponents.components.FontSizeRange
import com.alletia.scomposecomponents.components.SAutoSizeText
import com.alletia.skotlinextensions.toCurrency
import com.alletia.skotlinextensions.background

@Composable
fun ShippingScreen(vModel: CompleteOrderModel) {
    // Used both for string lookups inside callbacks, where stringResource cannot be called, and as
    // the argument to model methods that take a context.
    val ctx = LocalContext.current
    // Owned by this composable rather than the model, so the model can only ask for a scroll
    // through the scrollUp flag below.
    val scrollState = rememberScrollState()

    // The model sets scrollUp to ask for a jump to the top. scrollTo is a suspending call, so it
    // runs inside the block passed to background rather than inline in composition. The flag is
    // cleared after the scroll so that later recompositions do not scroll again.
    if (vModel.scrollUp.value) {
        background {
            scrollState.scrollTo(0)
            vModel.scrollUp.value = false
        }
    }

    // Only the postcode field uses this, to drop focus when no country has been chosen.
    val focusManager = LocalFocusManager.current

    // Local aliases for the model's holders; every read and write below goes through their .value,
    // so changes land in the model directly.
    val cart = vModel.cart
    val shippingBillingAddress = vModel.shippingBillingAddress
    val shippingDeliveryAddress = vModel.shippingDeliveryAddress
    val shippingSameShippingAddress = vModel.shippingSameShippingAddress
    val profile = vModel.profile
    val shippingCost = vModel.shippingCost
    val shippingDeliverTime = vModel.shippingDeliverTime
    val shippingComment = vModel.shippingComment
    val shippingLoading = vModel.shippingLoading
    val shippingError = vModel.shippingError

    // Count of profile addresses seen on the previous pass through the delivery list. It is
    // compared against the current count to detect that an address was added.
    val numShippingaddresses = remember { mutableStateOf(0) }
    val address = vModel.address
    val zip = vModel.zip
    val city = vModel.city
    val country = vModel.country
    val sending = vModel.isSending

    // A single scrolling column holds both layouts, and the scroll state above controls it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Shows the shipping error from the model. Note that the new-address form reports through
        // vModel.error instead, not through this value.
        GdpErrorBox(
            shippingError.value,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp)
        )

        // The modifier order matters: the first padding sits outside the blue band as a top
        // margin, and the second padding sits inside it around the title. The same header pattern
        // repeats for each section.
        Row(
            modifier = Modifier
                .padding(top = 8.dp)
                .background(GdpMarineBlue)
                .padding(vertical = 6.dp, horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                modifier = Modifier.weight(1f),
                text = stringResource(id = R.string.checkout_lbl_secBillingAddress),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                fontSize = 18.sp
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        // A present billing address selects the checkout layout; a null one falls through to the
        // new-address form at the end.
        if (shippingBillingAddress.value != null) {
            shippingBillingAddress.value?.DrawAddress(
                selectable = true,
                isSelected = true
            )

            // A pickupWarehouse of exactly 1.0 means pickup, which hides the shipping-address
            // choice. A null cart or a null value compares unequal, so the choice is shown in
            // those cases.
            if (cart.value?.pickupWarehouse != 1.0) {
                GdpSwitch(checked = shippingSameShippingAddress.value,
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(id = R.string.checkout_lbl_switchBillShipAddr),
                    horizontalPadding = 16.dp,
                    onCheckedChange = {
                        shippingSameShippingAddress.value = it
                        if (it) {
                            // Only turning the switch on re-runs the check, because the billing
                            // address then serves as the shipping address. Turning it off leaves
                            // validation waiting until a delivery address is picked below.
                            vModel.checkShippingErrors(ctx)
                        }
                    })

                // Shipping address selection
                AnimatedVisibility(
                    visible = !shippingSameShippingAddress.value,
                    enter = fadeIn(animationSpec = tween(durationMillis = 300)) +
                            expandVertically(
                                animationSpec = tween(durationMillis = 300),
                                expandFrom = Alignment.Top
                            ),
                    exit = shrinkVertically(
                        animationSpec = tween(durationMillis = 300),
                        shrinkTowards = Alignment.Top
                    ) + fadeOut(animationSpec = tween(durationMillis = 300))
                ) {
                    // Only visible while the same-address switch is off. It slides and fades over
                    // 300 ms in both directions.
                    Column(
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Row(
                            modifier = Modifier
                                .padding(top = 8.dp)
                                .background(GdpMarineBlue)
                                .padding(horizontal = 16.dp, vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                modifier = Modifier.weight(1f),
                                text = stringResource(id = R.string.checkout_lbl_secShipAddress),
                                color = Color.White,
                                fontWeight = FontWeight.Bold,
                                fontSize = 18.sp
                            )
                        }

                        Spacer(modifier = Modifier.height(8.dp))

                        // When the address count changed while adding, select the newest delivery address
                        if (vModel.isAddingAddress.value) {
                            // This fires only while an add is in progress, the profile's address
                            // count differs from the one recorded last pass, and no delivery
                            // address is chosen. For example, with 2 recorded and 3 now listed,
                            // the last delivery address is selected and the flag is cleared. A
                            // missing list also counts as different, which leaves the selection
                            // null and still clears the flag.
                            if (profile.value?.addressList?.size != numShippingaddresses.value && shippingDeliveryAddress.value == null) {
                                shippingDeliveryAddress.value =
                                    profile.value?.addressList?.lastOrNull { it.isDelivery }
                                vModel.isAddingAddress.value = false
                            }
                        }

                        // Recorded after the check above so that the comparison sees the old
                        // count. Recording it first would hide every change.
                        numShippingaddresses.value = profile.value?.addressList?.size ?: 0
                        profile.value?.addressList?.forEach {
                            if (it.isDelivery) {
                                // Only delivery addresses are listed. The selected one is found by
                                // equality with the current delivery address, and the selection
                                // handler receives the address, the model, the context and the
                                // holder to update.
                                it.DrawAddress(
                                    selectable = true,
                                    isSelected = it == shippingDeliveryAddress.value,
                                    onSelected = SelectDeliveryAddressAction(
                                        it,
                                        vModel, ctx, shippingDeliveryAddress
                                    )
                                )
                            }
                        }

                        // Adding an address flags the model and opens the add-address screen; the
                        // new delivery address is selected above once the profile lists it.
                        GdpButton(
                            text = stringResource(id = R.string.checkout_btn_addAddress),
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                            onClick = StartAddAddressAction(vModel, ctx))
                    }
                }
            }

            // Shipping
            Row(
                modifier = Modifier
                    .padding(top = 8.dp)
                    .background(GdpMarineBlue)
                    .padding(horizontal = 16.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The shipping-method section is shown for both pickup and shipping carts; only
                // its text differs.
                Text(
                    modifier = Modifier.weight(1f),
                    text = stringResource(id = R.string.checkout_lbl_secShippingMethod),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = 18.sp
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // The outer padding leaves a 16 dp margin around the grey panel, and the inner padding
            // spaces its content away from the panel's edge.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .background(GdpLightGrey)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top
                ) {
                    // Text size is bounded by a range of 10 to 14 sp. The weight lets the text
                    // take the width that the check image leaves.
                    SAutoSizeText(
                        text = if (cart.value?.pickupWarehouse != 1.0) {
                            // The cost is always formatted with the currency looked up for the
                            // code "EUR", regardless of any other setting. The cost is then
                            // prefixed to the standard-shipping label.
                            val ship= shippingCost.value.toCurrency(getCurrency("EUR"))

                            "$ship ${stringResource(id = R.string.checkout_lbl_standardShipping)}"
                        } else {
                            // For pickup carts, no cost is shown, only the generic shipping-method
                            // label.
                            stringResource(id = R.string.checkout_lbl_shippingMethod)
                        },
                        modifier = Modifier
                            .weight(1f)
                            .padding(end = 12.dp),
                        fontSizeRange = FontSizeRange(min = 10.sp, max = 14.sp),
                        color = GdpMarineBlue,
                        fontWeight = FontWeight.Bold
                    )

                    // Drawn in every case, since a single shipping option is offered and it is
                    // always the chosen one.
                    Image(
                        painter = painterResource(id = R.drawable.check_on),
                        contentDescription = null
                    )
                }

                // A delivery time applies only to shipped orders, so pickup carts omit it.
                if (cart.value?.pickupWarehouse != 1.0) {
                    Text(
                        text = shippingDeliverTime.value,
                        color = GdpMarineBlue
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    painter = painterResource(id = R.drawable.icon_comentari),
                    contentDescription = null,
                    modifier = Modifier.padding(top = 12.dp)
                )

                Spacer(modifier = Modifier.width(12.dp))

                // Each keystroke is written straight into shippingComment, and setCheckoutInfo
                // later reads it from there. The field has a fixed height of 200 dp and its
                // indicator lines are hidden.
                TextField(
                    value = shippingComment.value,
                    onValueChange = { shippingComment.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(200.dp),
                    label = {
                        Text(
                            text = ctx.getString(R.string.checkout_placeholder_comment),
                            color = GdpMarineBlue
                        )
                    },
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Sentences,
                        autoCorrect = true,
                        keyboardType = KeyboardType.Text
                    ),
                    colors = TextFieldDefaults.textFieldColors(
                        backgroundColor = FormFieldBackgroundColor,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        disabledIndicatorColor = Color.Transparent,
                        placeholderColor = GdpMarineBlue
                    )
                )
            }

            Spacer(modifier = Modifier.height(16.dp))

            // While the model is loading, a spinner replaces the button, so setCheckoutInfo cannot
            // be started twice. The spinner's 48 and 32 dp padding matches the button's, which
            // keeps the spacing steady.
            if (shippingLoading.value) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) {
                    CircularProgressIndicator(
                        color = GdpMarineBlue,
                        modifier = Modifier.padding(top = 48.dp, bottom = 32.dp)
                    )
                }
            } else {
                GdpBorderButton(
                    text = stringResource(id = R.string.checkout_btn_goPayment),
                    modifier = Modifier.padding(start = 16.dp, top = 48.dp, end = 16.dp, bottom = 32.dp)
                ) {
                    // Saves the checked addresses and comment, then moves on to payment.
                    vModel.setCheckoutInfo(ctx)
                }
            }
        }
        else {// New address section
            // This is the start of the form shown when no billing address is set yet. Every field
            // and the button are locked while sending is true.
            FillSpacer(height = 12.dp)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
            ) {
                // The street field offers Done as its keyboard action and writes each edit
                // straight into the model's address value.
                GdpFormField(
                    hint = stringResource(id = R.string.checkout_placeholder_address),
                    text = address.value,
                    leftIcon = R.drawable.icon_pais,
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Done,
                    capitalization = KeyboardCapitalization.Sentences,
                    enabled = !sending.value,
                    onValueChange = { address.value = it })

                // Each postcode edit clears the city and calls checkCityDelayed, so a city left
                // over from an earlier postcode does not stay filled in.
                GdpFormField(
                    hint = stringResource(id = R.string.checkout_placeholder_cp),
                    text = zip.value,
                    leftIcon = R.drawable.icon_checkout_codi,
                    keyboardType = KeyboardType.Text,
                    enabled = !sending.value,
                    onFocusGained = {
                        if (vModel.selectedCountry.value == null) {
                            // Entering the postcode needs a country first. Without one, focus is
                            // forcibly removed and an error message is put on vModel.error.
                            focusManager.clearFocus(force = true)
                            vModel.error.value = ctx.getString(R.string.checkout_msg_country)
                        }
                    },
                    onValueChange = {
                        zip.value = it
                        city.value = ""
                        vModel.checkCityDelayed()
                    })

                // Tapping the right-hand icon calls pickCity with a message string resolved here,
                // because the model is given text rather than a context.
                GdpFormField(
                    hint = stringResource(id = R.string.checkout_placeholder_city),
                    text = city.value,
                    leftIcon = R.drawable.icon_checkout_ciutat,
                    rightIcon = R.drawable.fletxa_dreta,
                    keyboardType = KeyboardType.Text,
                    capitalization = KeyboardCapitalization.Words,
                    error = null,
                    isShortcut = true,
                    onShortcutTriggered = { vModel.pickCity(ctx.getString(R.string.checkout_msg_emptyCP)) },
                    enabled = !sending.value,
                    onValueChange = { city.value = it })

                // The country shortcut passes pickCountry as a method reference, so, unlike
                // pickCity, no message is handed over.
                GdpFormField(
                    hint = stringResource(id = R.string.checkout_placeholder_country),
                    text = country.value,
                    leftIcon = R.drawable.icon_checkout_pais,
                    rightIcon = R.drawable.fletxa_dreta,
                    keyboardType = KeyboardType.Text,
                    capitalization = KeyboardCapitalization.Words,
                    error = null,
                    isShortcut = true,
                    onShortcutTriggered = vModel::pickCountry,
                    enabled = !sending.value,
                    onValueChange = { country.value = it })

                // While sending, a spinner takes the button's place, so a second submit cannot
                // start. submitNewAddress receives the all-required-fields text to use for its
                // message.
                if (!sending.value) {
                    GdpButton(
                        text = stringResource(id = R.string.checkout_btn_saveAddress),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, top = 24.dp, end = 16.dp),
                        onClick = {
                            vModel.submitNewAddress(ctx.getString(R.string.checkout_lbl_allRequiredFields))
                        })
                } else {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 24.dp),
                        horizontalArrangement = Arrangement.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }
            }
        }
    }
}
