/*
 * Renders the personal-details step of order checkout: a company/individual toggle, name and phone
 * fields, and extra fields that appear only for the chosen kind. Every field value, error message
 * and the loading flag live in state holders on CompleteOrderModel, delegated into local
 * variables, so typing writes straight into the model. The Next button checks the required fields
 * for the current kind, shows an error under each empty one, and calls updateUserData only when
 * none are missing. While the model reports loading, a spinner takes the button's place.
 */
package com.alletia.gdp.activities.orders.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alletia.gdp.R
import com.alletia.gdp.activities.orders.CompleteOrderModel
import com.alletia.gdp.activities.ui.theme.gdpGrey
import com.alletia.gdp.activities.ui.theme.gdpLightGrey
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.activities.ui.theme.gdpSicklyGreen
import com.alletia.gdp.composables.GdpBorderButton_Nav
import com.alletia.gdp.composables.GdpFormField
import kotlin.text.isBlank

@Composable
fun PersonalInfoScreen(vModel: CompleteOrderModel) {
    // Remembered so the column keeps its scroll offset across recompositions; the form can grow
    // taller than the screen once the extra fields expand.
    val scrollState = rememberScrollState()
    val focusManager = LocalFocusManager.current
    val ctx = LocalContext.current

    // Each of these delegates to a state holder on the model. Reading one subscribes this
    // composable to its changes, and assigning one writes back into the model. No separate copy is
    // kept here, so text typed into a field that is later hidden stays in the model.
    var isCompany by vModel.personalIsCompany
    var company by vModel.personalCompany
    var firstName by vModel.personalFirstName
    var lastName by vModel.personalLastName
    var phone by vModel.personalPhone
    var vat by vModel.personalVat
    var bill by vModel.personalFactura
    var cif by vModel.personalCif
    var companyError by vModel.personalCompanyError
    var firstNameError by vModel.personalFirstNameError
    var lastNameError by vModel.personalLastNameError
    var phoneError by vModel.personalPhoneError
    var vatError by vModel.personalVatError
    var cifError by vModel.personalCifError
    // Read-only here. The screen never sets this flag itself; it only chooses between the spinner
    // and the button based on it.
    val updateInfo by vModel.personalLoading

    // All four colours come from isCompany. The selected tab gets the green background and a blue
    // border, the other gets light grey for both, and each change fades over 300 ms.
    val companyTextColor by animateColorAsState(if (isCompany) gdpMarineBlue else gdpLightGrey, tween(300))
    val particularTextColor by animateColorAsState(if (!isCompany) gdpMarineBlue else gdpLightGrey, tween(300))
    val companyBackColor by animateColorAsState(if (isCompany) gdpSicklyGreen else gdpLightGrey, tween(300))
    val particularBackcolor by animateColorAsState(if (!isCompany) gdpSicklyGreen else gdpLightGrey, tween(300))

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(horizontal = 16.dp)
    ) {
        Row(
            modifier = Modifier.padding(
                start = 16.dp,
                end = 16.dp,
                top = 16.dp,
                bottom = 0.dp
            )
        ) {
            // weight(1f) on both tabs splits the row evenly. Background, border and clickable come
            // before padding, so the colour, the outline and the tap area cover the padded cell
            // too.
            Text(
                text = stringResource(id = R.string.checkout_btn_company),
                modifier = Modifier
                    .background(companyBackColor)
                    .border(1.dp, companyTextColor)
                    .weight(1f)
                    .clickable {
                        isCompany = true
                        // Passing true forces focus off any field, closing the keyboard even while
                        // a field in a section about to collapse is being edited.
                        focusManager.clearFocus(true)
                    }
                    .padding(vertical = 12.dp),
                color = gdpMarineBlue,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Text(
                text = stringResource(id = R.string.checkout_btn_particular),
                modifier = Modifier
                    .background(particularBackcolor)
                    .border(1.dp, particularTextColor)
                    .weight(1f)
                    .clickable {
                        isCompany = false
                        focusManager.clearFocus(true)
                    }
                    .padding(vertical = 12.dp),
                color = gdpMarineBlue,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
        Spacer(modifier = Modifier.height(height = 16.dp))

        // Company name is shown only for companies. Hiding it does not clear company; validation
        // just skips it when isCompany is false.
        AnimatedVisibility(
            visible = isCompany,
            enter = fadeIn(tween(300)) + expandVertically(tween(300), expandFrom = Alignment.Top),
            exit = shrinkVertically(tween(300), shrinkTowards = Alignment.Top) + fadeOut(tween(300))
        ) {
            // The listener is built around the model's state holder rather than the local
            // delegate, so it updates the model directly.
            GdpFormField(
                leftIcon = R.drawable.icon_checkout_empresa,
                hint = stringResource(id = R.string.checkout_placeholder_company),
                text = company,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next,
                capitalization = KeyboardCapitalization.Sentences,
                error = companyError,
                onValueChange = CompanyChangeListener(vModel.personalCompany)
            )
        }
        // First name, surname and phone are shown for both kinds and are always required by the
        // Next button.
        GdpFormField(
            leftIcon = R.drawable.icon_nom,
            hint = stringResource(id = R.string.checkout_placeholder_name),
            text = firstName,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            capitalization = KeyboardCapitalization.Words,
            error = firstNameError,
            onValueChange = {
                firstName = it
            }
        )
        GdpFormField(
            leftIcon = R.drawable.icon_nom,
            hint = stringResource(id = R.string.checkout_placeholder_surname),
            text = lastName,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            capitalization = KeyboardCapitalization.Words,
            error = lastNameError,
            onValueChange = {
                lastName = it
            }
        )
        GdpFormField(
            leftIcon = R.drawable.icon_telefon,
            hint = stringResource(id = R.string.checkout_placeholder_phone),
            text = phone,
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Next,
            error = phoneError,
            onValueChange = {
                phone = it
            }
        )

        AnimatedVisibility(
            visible = isCompany,
            enter = fadeIn(tween(300)) + expandVertically(tween(300), expandFrom = Alignment.Top),
            exit = shrinkVertically(tween(300), shrinkTowards = Alignment.Top) + fadeOut(tween(300))
        ) {
            // ImeAction.Done because this is the last field in the company layout.
            GdpFormField(
                leftIcon = R.drawable.icon_checkout_nif,
                hint = stringResource(id = R.string.checkout_placeholder_nif),
                text = vat,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
                error = vatError,
                onValueChange = VatChangeListener(vModel.personalVat)
            )
        }

        AnimatedVisibility(
            visible = !isCompany,
            enter = fadeIn(tween(300)) + expandVertically(tween(300), expandFrom = Alignment.Top),
            exit = shrinkVertically(tween(300), shrinkTowards = Alignment.Top) + fadeOut(tween(300))
        ) {
            // The whole row is given the modifier returned by FacturaNoRippleClickable over the
            // invoice flag, so taps are handled beyond the switch itself.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp)
                    .let(FacturaNoRippleClickable(vModel.personalFactura)),
                horizontalArrangement = Arrangement.End
            ) {
                Text(
                    text = stringResource(id = R.string.checkout_lbl_needInvoice),
                    color = gdpMarineBlue,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(modifier = Modifier.width(width = 12.dp))
                // The listener receives both the invoice flag and the CIF error holder, so turning
                // the invoice off can act on a CIF error left from an earlier check.
                Switch(
                    checked = bill,
                    onCheckedChange = FacturaChangeListener(vModel.personalFactura, vModel.personalCifError),
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = gdpMarineBlue,
                        checkedTrackColor = gdpSicklyGreen,
                        checkedTrackAlpha = 1f,
                        uncheckedThumbColor = gdpMarineBlue,
                        uncheckedTrackColor = gdpGrey,
                        uncheckedTrackAlpha = 1f
                    )
                )
            }
        }

        // Both conditions must hold, the same ones the CIF check below uses, so a CIF is never
        // demanded from a field that is not on screen.
        AnimatedVisibility(
            visible = !isCompany && bill,
            enter = fadeIn(tween(300)) + expandVertically(tween(300), expandFrom = Alignment.Top),
            exit = shrinkVertically(tween(300), shrinkTowards = Alignment.Top) + fadeOut(tween(300))
        ) {
            Spacer(modifier = Modifier.width(width = 6.dp))
            GdpFormField(
                leftIcon = R.drawable.icon_checkout_nif,
                hint = stringResource(id = R.string.checkout_placeholder_cif),
                text = cif,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done,
                error = cifError,
                onValueChange = CifChangeListener(vModel.personalCif)
            )
        }


        // Because the button is not composed while loading, it cannot be tapped again until the
        // model clears the flag. The spinner uses the same 48/32 vertical padding, so the layout
        // height barely changes.
        if (updateInfo) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center) {
                CircularProgressIndicator(
                    modifier = Modifier.padding(
                        start = 0.dp,
                        end = 0.dp,
                        top = 48.dp,
                        bottom = 32.dp
                    ),
                    color = gdpMarineBlue
                )
            }
        } else {
            // All six checks below run in sequence with no early exit, so every missing field is
            // flagged in one tap. Each branch either sets or clears its own error, which removes
            // stale messages from a previous attempt.
            GdpBorderButton_Nav(
                text = stringResource(id = R.string.checkout_btn_next),
                modifier = Modifier
                    .padding(
                        start = 16.dp,
                        end = 16.dp,
                        top = 48.dp,
                        bottom = 32.dp
                    ),
                onClick = {
                    var hasError = false
                    if (company.isBlank() && isCompany) {
                        // isBlank treats whitespace-only input as empty, so "   " fails just like
                        // "". The company check only applies when isCompany is true.
                        companyError = ctx.getString(R.string.general_requieredField)
                        hasError = true
                    } else {
                        // A null error means the field shows no message. A company error is
                        // cleared even for individuals, so switching kinds does not leave an old
                        // message behind.
                        companyError = null
                    }

                    if (firstName.isBlank()) {
                        firstNameError = ctx.getString(R.string.general_requieredField)
                        hasError = true
                    } else {
                        firstNameError = null
                    }

                    if (lastName.isBlank()) {
                        lastNameError = ctx.getString(R.string.general_requieredField)
                        hasError = true
                    } else {
                        lastNameError = null
                    }

                    if (phone.isBlank()) {
                        phoneError = ctx.getString(R.string.general_requieredField)
                        hasError = true
                    } else {
                        phoneError = null
                    }

                    if (vat.isBlank() && isCompany) {
                        // VAT is required only for companies, just like the company name.
                        vatError = ctx.getString(R.string.general_requieredField)
                        hasError = true
                    } else {
                        vatError = null
                    }

                    if (cif.isBlank() && !isCompany && bill) {
                        // Example: an individual (isCompany false) with bill true and cif " " gets
                        // cifError set and hasError true. The same entry with bill false passes,
                        // and cifError is cleared.
                        cifError = ctx.getString(R.string.general_requieredField)
                        hasError = true
                    } else {
                        cifError = null
                    }

                    if (!hasError) {
                        // Reached only when none of the six checks failed. Nothing is returned
                        // here; any later loading state reaches the screen through
                        // personalLoading.
                        vModel.updateUserData()
                    }
                }
            )
        }
    }
}

@Preview
@Composable
fun PersonalInfroScreenPreview() {
    // The preview builds a fresh model directly, so it shows whatever defaults that model starts
    // with.
    val vModel = CompleteOrderModel()
    Surface(color = Color.White) {
        Column {
            PersonalInfoScreen(vModel = vModel)
        }
    }
}
