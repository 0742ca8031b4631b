package com.alletia.gdp.activities

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpButton
import com.alletia.gdp.composables.GdpFormField
import com.alletia.gdp.composables.GdpToolbar

/**
 * Form for editing the profile; each field reads from and writes straight back to vModel, so the
 * model is the single source of the entered values. The scroll state is passed in so the caller
 * keeps the scroll position.
 */
@Composable
fun EditProfileContent(
    vModel: EditProfileModel,
    scrollState: ScrollState
) {
    // The context is captured during composition because the onClick lambda runs outside it, where
    // stringResource cannot be called; context.getString resolves the message at click time
    // instead.
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GdpFormField(
            placeholder = stringResource(id = R.string.profileData_placeholder_name),
            iconRes = R.drawable.icon_nom,
            text = vModel.firstName,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            capitalization = KeyboardCapitalization.Words,
            onValueChange = { vModel.firstName = it }
        )
        GdpFormField(
            placeholder = stringResource(id = R.string.profileData_placeholder_surname),
            iconRes = R.drawable.icon_nom,
            text = vModel.lastName,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            capitalization = KeyboardCapitalization.Words,
            onValueChange = { vModel.lastName = it }
        )
        GdpFormField(
            placeholder = stringResource(id = R.string.profileData_placeholder_company),
            iconRes = R.drawable.icon_checkout_empresa,
            text = vModel.company,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            onValueChange = { vModel.company = it }
        )
        // Characters capitalization makes the keyboard default to upper case for the tax ID.
        GdpFormField(
            placeholder = stringResource(id = R.string.profileData_placeholder_nifCif),
            iconRes = R.drawable.icon_checkout_nif,
            text = vModel.vatNumber,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            capitalization = KeyboardCapitalization.Characters,
            onValueChange = { vModel.vatNumber = it }
        )
        GdpFormField(
            placeholder = stringResource(id = R.string.profileData_placeholder_phone),
            iconRes = R.drawable.icon_telefon,
            text = vModel.phone,
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Next,
            onValueChange = { vModel.phone = it }
        )
        // The last field uses ImeAction.Done instead of Next, since there is no further field to
        // move focus to.
        GdpFormField(
            placeholder = stringResource(id = R.string.profileData_placeholder_mail),
            iconRes = R.drawable.icon_mail,
            text = vModel.email,
            keyboardType = KeyboardType.Email,
            imeAction = ImeAction.Done,
            capitalization = KeyboardCapitalization.None,
            onValueChange = { vModel.email = it }
        )

        Spacer(Modifier.height(48.dp))

        // Only one of the save button and the progress spinner is shown at a time, so a second tap
        // cannot start a second submit while isSaving is true.
        if (!vModel.isSaving)
            GdpButton(
                text = stringResource(id = R.string.profileData_btn_save),
                onClick = { vModel.submit(context.getString(R.string.checkout_lbl_allRequiredFields)) }
            )
        else
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator(color = gdpMarineBlue)
            }
    }
}

@Preview
@Composable
fun EditProfilePreview() {
    // The preview builds a model with its default, empty values, so the fields show their
    // placeholders.
    val model = EditProfileModel()
    Surface(
        color = Color.White
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            GdpToolbar(
                R.drawable.nav_back,
                stringResource(id = R.string.profile_my_data)
            )
            EditProfileContent(
                vModel = model,
                scrollState = rememberScrollState()
            )
        }
    }
}
