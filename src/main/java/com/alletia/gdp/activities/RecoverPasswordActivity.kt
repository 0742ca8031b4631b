/*
 * Shows a password-recovery screen that takes an email address and sends it to
 * Datamanager.recoverPassword. The activity draws edge to edge, applies window insets and hosts
 * RecoverPasswordScreen. That screen adds a toolbar and passes localized strings and a back
 * callback into RecoverPasswordContent. The content holds the email and loading state, sends the
 * request when the button is pressed and reports the result in a GdpAlertDialog, leaving the
 * screen after a successful request. The preview renders the same content with literal strings and
 * a back action that does nothing.
 */
package com.alletia.gdp.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.core.view.WindowCompat
import com.google.accompanist.insets.ProvideWindowInsets
import com.google.accompanist.insets.navigationBarsWithImePadding
import com.google.accompanist.insets.statusBarsPadding
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpActivityToolbar
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpFormField
import com.alletia.gdp.composables.GdpLoadingButton
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.objects.GdpAlertDialog

class RecoverPasswordActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With decor fitting off, the window draws behind the system bars, so the inset padding on
        // the Box below is what keeps the content clear of them.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContent {
            GarciaDePouTheme {
                // Enabling inset animations lets the IME padding follow the keyboard while it
                // slides in or out.
                ProvideWindowInsets(
                    windowInsetsAnimationsEnabled = true
                ) {
                    Surface(color = MaterialTheme.colors.background) {
                        // The bottom is padded for the navigation bar or the keyboard and the top
                        // for the status bar, so the Scaffold gets only the unobscured area.
                        Box(
                            modifier =
                            Modifier
                                .navigationBarsWithImePadding()
                                .statusBarsPadding()
                        ) {
                            RecoverPasswordScreen()
                        }
                    }
                }
            }
        }
    }

    @Composable
    fun RecoverPasswordScreen() {
        // Content strings are resolved here and passed in as plain values, so
        // RecoverPasswordContent needs no activity and the preview can supply literals. goBack
        // wraps onBackPressed, so leaving after success behaves like a press of the back button.
        Scaffold(
            topBar = {
                GdpActivityToolbar(
                    homeIcon = R.drawable.nav_back,
                    title = stringResource(id = R.string.recovery_title)
                )
            },
            content = {
                val title = getString(R.string.recovery_lbl_title)
                val description = getString(R.string.recovery_lbl_description)
                val btnEmail = getString(R.string.recovery_btn_email)
                val btnSend = getString(R.string.recovery_btn_send)
                RecoverPasswordContent(title, description, btnEmail, btnSend, goBack = { onBackPressed() })
            }
        )
    }
}

@Composable
fun RecoverPasswordContent(
    title: String,
    subtitle: String,
    emailHint: String,
    actionText: String,
    goBack: () -> Unit
) {
    // rememberSaveable keeps the typed email across rotation and process recreation; the loading
    // flag uses plain remember, since a request's callback belongs to the composition that sent it.
    var email by rememberSaveable { mutableStateOf("") }
    val context = LocalContext.current
    var isLoading by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The four weighted spacers split the column's spare height in the ratio 2:1:1:2. For
        // example, 120 dp of spare height gives 40, 20, 20 and 40 dp, which keeps the image, text
        // and field grouped near the middle.
        Spacer(modifier = Modifier.weight(2f))

        Image(
            painter = painterResource(id = R.drawable.pwd_recover),
            contentDescription = "Icon"
        )

        Spacer(modifier = Modifier.weight(1f))

        Text(
            text = title,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            color = gdpMarineBlue,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Text(
            text = subtitle,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            color = gdpMarineBlue,
            fontSize = 18.sp,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.weight(1f))

        // Each keystroke is written back into email, which feeds the field's text, so the button
        // always sends what is currently shown.
        GdpFormField(
            modifier = Modifier.padding(horizontal = 16.dp),
            hint = emailHint,
            text = email,
            leftIcon = R.drawable.icon_mail,
            keyboardType = KeyboardType.Email,
            imeAction = ImeAction.Done,
            onValueChange = { email = it }
        )

        Spacer(modifier = Modifier.weight(2f))

        // The button area spans 80% of the width and keeps 32 dp clear below it.
        Box(
            modifier = Modifier
                .fillMaxWidth(0.8f)
                .padding(bottom = 32.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // isLoading is raised before the request starts and cleared first in the callback on
            // both outcomes, so the button's progress state lasts exactly as long as the request.
            GdpLoadingButton(
                text = actionText,
                isLoading = isLoading,
                onClick = {
                    isLoading = true
                    Datamanager.recoverPassword(email) { success, message ->
                        isLoading = false
                        // If the hosting activity was destroyed while the request was pending, the
                        // callback stops after clearing the loading flag, so no dialog is shown. A
                        // context that is not a ComponentActivity makes the cast null, so the
                        // check fails and the dialogs are still shown.
                        if ((context as? ComponentActivity)?.isDestroyed == true) return@recoverPassword
                        if (success) {
                            // On success, leave the screen once the dialog is dismissed
                            GdpAlertDialog(message, cancelable = false) { goBack() }.show(context)
                        } else {
                            // On failure the dialog only reports the message, and the typed email
                            // stays in place for another attempt.
                            GdpAlertDialog(message).show(context)
                        }
                    }
                },
            )
        }
    }
}

/**
 * The preview supplies literal strings and an empty goBack, so pressing the button in it calls
 * Datamanager with whatever email was typed.
 */
@Preview
@Composable
fun RecoverPasswordPreview() {
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(text = "Recover password") })
        }
    ) {
        RecoverPasswordContent(
            title = "Title",
            subtitle = "Subtitle",
            emailHint = "Email",
            actionText = "Send",
            goBack = {}
        )
    }
}
