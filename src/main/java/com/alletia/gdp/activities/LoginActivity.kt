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

class LoginActivity : ComponentActivity() {

    /**
     * Scoped to this activity, so the model survives configuration changes.
     */
    private val vModel: LoginModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Drawing behind the system bars means the insets padding below is what keeps content
        // clear of the status bar, navigation bar and keyboard.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContent {
            GarciaDePouTheme {

                // Insets animations are enabled so the IME padding follows the keyboard as it
                // slides.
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

            // Reading closing and error inside setContent subscribes this composition to both
            // states, so a change re-runs the block and either finishes the activity or shows the
            // dialog.
            if (vModel.closing.value) {
                finish()
            } else if (vModel.error.value.isNotEmpty()) {
                // Dismissing clears the error to empty, which is what stops the dialog from
                // showing again on the next recomposition; an empty error never shows one.
                GdpAlertDialog(vModel.error.value) { vModel.error.value = "" }.show(this)
            }
        }
    }

    @Composable
    fun LoginScreen() {
        Scaffold(
            topBar = {
                GdpActivityToolbar(
                    activity = this,
                    leftButtonResource = R.drawable.nav_back,
                    title = stringResource(R.string.login_lbl_title)
                )
            }
        ) {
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
