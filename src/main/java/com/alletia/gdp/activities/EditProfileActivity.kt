/*
 * Shows an editable form of the current profile's contact and billing details and saves it through
 * EditProfileModel. onCreate seeds the model from GdpPreferences.currentProfile. EditProfileScreen
 * then wraps EditProfileContent in a Scaffold whose toolbar and column share one ScrollState. Each
 * form field reads a model property and writes every keystroke back to it, while the save button
 * hands validation and saving to the model. The content block watches the model's errorMessage and
 * isClosing, showing a dialog or finishing the activity when they change.
 */
package com.alletia.gdp.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.objects.GdpPreferences
import com.alletia.skotlinextensions.alertDialog
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpButton
import com.alletia.gdp.composables.GdpFormField

class EditProfileActivity : ComponentActivity() {

    /**
     * Obtained through viewModels, so the same EditProfileModel instance, including an in-flight
     * save and its isSaving and errorMessage flags, outlives configuration changes such as
     * rotation.
     */
    private val vModel by viewModels<EditProfileModel>()

    @Composable
    fun EditProfileScreen() {
        // One ScrollState drives the column's vertical scroll and is also handed to GdpToolbar as
        // elevationScrollState, so both read the same scroll position.
        val state = rememberScrollState()
        Scaffold(
            topBar = {
                GdpToolbar(
                    homeIcon = R.drawable.nav_back,
                    title = stringResource(R.string.profile_my_data),
                    elevationScrollState = state,
                    onHomePressed = {
                        onBackPressed()
                    }
                )
            },
            content = {
                EditProfileContent(
                    vModel = vModel,
                    scrollState = state
                )
            }
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Copied once per creation, before the content is set, so a recomposition (an error
        // dialog, for example) does not overwrite what the user has typed.
        GdpPreferences.currentProfile?.apply {
            vModel.setProfile(this)
        }

        setContent {

            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    EditProfileScreen()
                }
            }

            // This runs inside the setContent lambda, so reading errorMessage, which is Compose
            // state, makes the block run again whenever the model sets it. The trailing lambda
            // resets it to empty, so the same message is not raised again on the next
            // recomposition.
            if (vModel.errorMessage.isNotEmpty()) {
                vModel.errorMessage.alertDialog(this@EditProfileActivity, cancelable = false) {
                    vModel.errorMessage = ""
                }
            }
            // The model sets isClosing only after Datamanager reports a successful update, so the
            // activity closes only once the save has gone through.
            if (vModel.isClosing) {
                finish()
            }
        }
    }
}

/**
 * Lays out six GdpFormField inputs, each bound to one model property, with onValueChange writing
 * the new text straight back so the field recomposes with it. Every field except email uses
 * ImeAction.Next, and email uses Done. Keyboard type and capitalization are set per field, for
 * example characters for the VAT number and none for the email.
 */
@Composable
fun EditProfileContent(
    vModel: EditProfileModel,
    scrollState: ScrollState
) {
    // Captured during composition because the button's onClick lambda runs outside it, where the
    // composable stringResource cannot be called.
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
            hint = stringResource(id = R.string.profileData_placeholder_name),
            leftIcon = R.drawable.icon_nom,
            text = vModel.firstName,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            capitalization = KeyboardCapitalization.Words,
            onValueChange = { vModel.firstName = it }
        )
        GdpFormField(
            hint = stringResource(id = R.string.profileData_placeholder_surname),
            leftIcon = R.drawable.icon_nom,
            text = vModel.lastName,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            capitalization = KeyboardCapitalization.Words,
            onValueChange = { vModel.lastName = it }
        )
        GdpFormField(
            hint = stringResource(id = R.string.profileData_placeholder_company),
            leftIcon = R.drawable.icon_checkout_empresa,
            text = vModel.company,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            onValueChange = { vModel.company = it }
        )
        GdpFormField(
            hint = stringResource(id = R.string.profileData_placeholder_nifCif),
            leftIcon = R.drawable.icon_checkout_nif,
            text = vModel.vatNumber,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Next,
            capitalization = KeyboardCapitalization.Characters,
            onValueChange = { vModel.vatNumber = it }
        )
        GdpFormField(
            hint = stringResource(id = R.string.profileData_placeholder_phone),
            leftIcon = R.drawable.icon_telefon,
            text = vModel.phone,
            keyboardType = KeyboardType.Phone,
            imeAction = ImeAction.Next,
            onValueChange = { vModel.phone = it }
        )
        GdpFormField(
            hint = stringResource(id = R.string.profileData_placeholder_mail),
            leftIcon = R.drawable.icon_mail,
            text = vModel.email,
            keyboardType = KeyboardType.Email,
            imeAction = ImeAction.Done,
            capitalization = KeyboardCapitalization.None,
            onValueChange = { vModel.email = it }
        )

        Spacer(Modifier.height(48.dp))

        // While isSaving is true, a centred progress indicator replaces the button, so submit
        // cannot be triggered twice during a pending update. The button passes the already
        // resolved all-fields-required text to submit, because the model holds no Context.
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
    // Built directly rather than through viewModels, so the preview shows empty fields and the
    // save button, since isSaving starts false. GdpToolbar receives only its icon and title.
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
