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

class RecoverPasswordActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Drawing edge to edge leaves the status and navigation bars to the Box padding below;
        // without this call that padding would be added on top of the system's own insets.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContent {
            GarciaDePouTheme {
                // Animated insets let the IME padding follow the keyboard as it slides instead of
                // jumping once it settles.
                ProvideWindowInsets(
                    windowInsetsAnimationsEnabled = true
                ) {
                    Surface(color = MaterialTheme.colors.background) {
                        // The padding keeps the toolbar clear of the status bar and the form clear
                        // of the navigation bar and keyboard.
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
        Scaffold(
            topBar = {
                GdpActivityToolbar(
                    activity = this,
                    iconResId = R.drawable.nav_back,
                    title = stringResource(id = R.string.recovery_title)
                )
            },
            content = {
                val title = getString(R.string.recovery_lbl_title)
                val description = getString(R.string.recovery_lbl_description)
                val btnEmail = getString(R.string.recovery_btn_email)
                val btnSend = getString(R.string.recovery_btn_send)
                RecoverPasswordContent(title, description, btnEmail, btnSend, onBack = { onBackPressed() })
            }
        )
    }
}
