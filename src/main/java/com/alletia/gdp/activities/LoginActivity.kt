/*
 * Builds the login screen in Jetpack Compose and binds it to a LoginModel whose observable values
 * drive the UI. The activity draws edge to edge and pads its content for the status bar, the
 * navigation bar and the keyboard. It hosts a Scaffold with a back-arrow toolbar around
 * LoginContent. LoginContent reads email, password and isLoading from the model and writes field
 * edits back into it, and the button calls doLogin. After composing the screen, setContent checks
 * the model's closing flag to finish the activity, or shows an alert for a non-empty error.
 */
package com.alletia.gdp.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.core.view.WindowCompat
import com.google.accompanist.insets.ProvideWindowInsets
import com.google.accompanist.insets.navigationBarsWithImePadding
import com.google.accompanist.insets.statusBarsPadding
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpActivityToolbar
import com.alletia.gdp.objects.GdpAlertDialog
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material.Text
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpFormField
import com.alletia.gdp.composables.GdpLoadingButton

class LoginActivity : ComponentActivity() {

    /**
     * viewModels() ties the model to this activity, so typed fields and loading state survive
     * configuration changes such as rotation.
     */
    private val vModel: LoginModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContent {
            GarciaDePouTheme {

                // Enabling inset animations lets navigationBarsWithImePadding follow the keyboard
                // as it slides, rather than jumping once it has settled.
                ProvideWindowInsets(windowInsetsAnimationsEnabled = true) {
                    Surface(color = MaterialTheme.colors.background) {
                        Box(
                            modifier = Modifier
                                .navigationBarsWithImePadding()
                                .statusBarsPadding(),
                            contentAlignment = Alignment.TopStart
                        ) {
                            LoginScreen()
                        }
                    }
                }

            }

            // These reads happen during composition, so a change to closing or error re-runs these
            // checks. Closing takes priority over any pending error.
            if (vModel.closing.value) {
                finish()
            } else if (vModel.error.value.isNotEmpty()) {
                // The dismiss callback resets error to empty, which makes this branch false on the
                // next pass. The dialog is shown again on every recomposition while error stays
                // non-empty.
                GdpAlertDialog(vModel.error.value) { vModel.error.value = "" }.show(this)
            }
        }
    }

    @Composable
    fun LoginScreen() {
        Scaffold(
            topBar = {
                GdpActivityToolbar(
                    homeIcon = R.drawable.nav_back,
                    title = stringResource(R.string.login_lbl_title)
                )
            }
        ) {
            // The strings are resolved here and passed in as plain values, so LoginContent needs
            // no activity and can be rendered by the preview with literal text.
            LoginContent(
                vModel,
                getString(R.string.login_txtField_email),
                getString(R.string.login_txtField_password),
                getString(R.string.login_lbl_rememberPwd),
                getString(R.string.login_btn_login)
            )
        }
    }

}

@Composable
fun LoginContent(
    vModel: LoginModel,
    emailHint: String,
    passwordHint: String,
    forgotPasswordText: String,
    actionText: String
) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Spacer weights of 2, 1, 1 and 2 split the leftover height in that ratio. For example,
        // 60dp spare gives 20, 10, 10 and 20dp.
        Spacer(modifier = Modifier.weight(2f))
        Image(
            painter = painterResource(id = R.drawable.logo_color),
            contentDescription = stringResource(id = R.string.app_name)
        )
        Spacer(modifier = Modifier.weight(1f))


        // The field shows only the model's value, and onValueChange is the sole path that updates
        // it.
        GdpFormField(
            text = vModel.email.value,
            hint = emailHint,
            leftIcon = R.drawable.icon_mail,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Email,
            keyboardActions = KeyboardActions(onNext = {
                focusManager.moveFocus(FocusDirection.Next)
            }),
            onValueChange = { vModel.email.value = it },
        )
        // Go only clears focus, which hides the keyboard. It does not submit, and login starts
        // only from the button.
        GdpFormField(
            text = vModel.password.value,
            hint = passwordHint,
            leftIcon = R.drawable.icon_contrasenya,
            isPassword = true,
            imeAction = ImeAction.Go,
            keyboardType = KeyboardType.Password,
            keyboardActions = KeyboardActions(onGo = {
                focusManager.clearFocus(true)
            }),
            onValueChange = { vModel.password.value = it },
        )

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.End
        ) {
            // This text sits on the right because the inner Column aligns its children to the End.
            Text(
                text = forgotPasswordText,
                modifier = Modifier
                    .padding(vertical = 6.dp, horizontal = 0.dp)
                    .clickable {
                        val intent = Intent(context, RecoverPasswordActivity::class.java)
                        context.startActivity(intent, null)
                    },
                color = gdpMarineBlue,
                fontSize = 12.sp
            )
        }

        Spacer(modifier = Modifier.weight(1f))
        // The button's width is 80% of the width left after padding. On a 360dp screen, 360 − 32 =
        // 328dp, and 0.8 × 328 ≈ 262dp.
        GdpLoadingButton(
            actionText,
            modifier = Modifier.fillMaxWidth(0.8f),
            isLoading = vModel.isLoading.value,
            onClick = { vModel.doLogin() }
        )
        Spacer(modifier = Modifier.weight(2f))
    }
}

@Preview(showBackground = true)
@Composable
fun DefaultPreview() {
    GarciaDePouTheme {
        // The preview creates LoginModel directly with no arguments instead of through
        // viewModels().
        LoginContent(vModel = LoginModel(), "Hint email", "Hint password", "Olvidé la contraseña", "Entrar")
    }
}
