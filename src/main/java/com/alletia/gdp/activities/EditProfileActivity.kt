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

class EditProfileActivity : ComponentActivity() {

    /**
     * Obtained through viewModels so the entered fields and flags survive configuration changes.
     */
    private val vModel by viewModels<EditProfileModel>()

    @Composable
    fun EditProfileScreen() {
        // One scroll state is shared so the toolbar can react to how far the content has scrolled.
        val state = rememberScrollState()
        Scaffold(
            topBar = {
                GdpToolbar(
                    backIcon = R.drawable.nav_back,
                    leftText = stringResource(R.string.profile_my_data),
                    scrollState = state,
                    onBackPressed = {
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

        setContent {
            // This block reruns whenever the content recomposes, so each pass copies the stored
            // profile into the model again.
            GdpPreferences.currentProfile?.apply {
                vModel.setProfile(this)
            }

            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    EditProfileScreen()
                }
            }

            // The dialog cannot be dismissed by cancelling; only its callback clears the message,
            // which stops it being shown again.
            if (vModel.errorMessage.isNotEmpty()) {
                vModel.errorMessage.alertDialog(this@EditProfileActivity, cancelable = false) {
                    vModel.errorMessage = ""
                }
            }
            // Set by the model after a successful save; reading it here makes a recomposition end
            // the screen.
            if (vModel.isClosing) {
                finish()
            }
        }
    }
}
