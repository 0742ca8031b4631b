package com.alletia.gdp.activities

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.gdp.composables.GdpToolbar

class PrivacyPolicyActivity : ComponentActivity() {

    /**
     * The model comes from viewModels(), so it survives configuration changes and
     * PrivacyPolicyContent keeps its state across rotation.
     */
    private val vModel: PrivacyPolicyModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            GarciaDePouTheme {
                // A surface container using the 'background' color from the theme
                Surface(color = MaterialTheme.colors.background) {
                    PrivacyPolicyScreen()
                }
            }
        }
    }

    @Composable
    fun PrivacyPolicyScreen() {
        Scaffold(
            topBar = {
                GdpToolbar(
                    resId = R.drawable.close,
                    title = stringResource(R.string.register_lbl_termsPolicy),
                    titleColor = Color.White,
                    touchCallback = { onBackPressed() },
                    backgroundColor = GdpMarineBlue
                )
            },
            content = {
                PrivacyPolicyContent(vModel)
            }
        )
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Passing 0 gives no enter animation to the screen shown beneath; only this screen slides
        // out downward.
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }
}
