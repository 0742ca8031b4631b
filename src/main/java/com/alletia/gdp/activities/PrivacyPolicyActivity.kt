/*
 * Shows the privacy policy, an HTML string resource, in a web view under a toolbar. The toolbar's
 * close icon calls onBackPressed, so the icon and the system back key both leave with the same
 * slide-out animation. Taps on links inside the policy go to other apps through ACTION_VIEW rather
 * than loading in place. The screen is a member function of the activity, so the preview builds
 * the toolbar and content again in a column.
 */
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
import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.scomposecomponents.components.SWebView

class PrivacyPolicyActivity : ComponentActivity() {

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
                    homeIcon = R.drawable.close,
                    title = stringResource(R.string.register_lbl_termsPolicy),
                    titleColor = Color.White,
                    onHomePressed = { onBackPressed() },
                    backgroundColor = GdpMarineBlue
                )
            },
            content = {
                PrivacyPolicyContent(vModel)
            }
        )
    }

    /**
     * The transition is set after super, which by default finishes the activity. The 0 gives the
     * screen being revealed no enter animation while this one slides out downward.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, R.anim.slide_out_bottom)
    }
}

@Composable
fun PrivacyPolicyContent(vModel: PrivacyPolicyModel) {
    SWebView(
        modifier = Modifier.fillMaxSize(),
        html = stringResource(R.string.privacy_policy_content),
        webViewClient = object : WebViewClient() {
            // Links are opened outside the web view
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                try {
                    // Nothing starts when request or view is null; otherwise the link's URL goes
                    // to whichever app handles ACTION_VIEW.
                    request?.let { r -> view?.let { it.context.startActivity(Intent(Intent.ACTION_VIEW, r.url)) } }
                } catch (e: ActivityNotFoundException) {
                    // No installed app handles this link; the policy stays in place.
                }

                // This returns true in every case, so the web view never leaves the policy, even
                // when no app opened the link.
                return true
            }
        })
}

@Preview
@Composable
fun PrivacyPolicyPreview() {
    // The model is built directly because a preview has no activity to supply it through
    // viewModels.
    val vModel = PrivacyPolicyModel()

    Surface(color = Color.White) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // This matches the Scaffold's top bar, with an empty close handler since there is no
            // activity to go back from.
            GdpToolbar(
                R.drawable.close,
                stringResource(id = R.string.register_lbl_termsPolicy),
                Color.White,
                onHomePressed = {},
                backgroundColor = gdpMarineBlue
            )
            PrivacyPolicyContent(vModel = vModel)
        }
    }
}
