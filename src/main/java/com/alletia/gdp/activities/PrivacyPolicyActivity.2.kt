package com.alletia.gdp.activities

import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.scomposecomponents.components.SWebView

@Composable
fun PrivacyPolicyContent(vModel: PrivacyPolicyModel) {
    // The page is built from a string resource rather than fetched, so the policy text follows the
    // app's locale.
    SWebView(
        modifier = Modifier.fillMaxSize(),
        html = stringResource(R.string.privacy_policy_content),
        webViewClient = object : WebViewClient() {
            // Links are opened outside the web view
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // A null request or view opens nothing, but the load is still blocked by the true
                // below.
                request?.let { r -> view?.let { it.context.startActivity(Intent(Intent.ACTION_VIEW, r.url)) } }

                // Returning true stops the web view from loading the link itself, so the embedded
                // policy text stays on screen.
                return true
            }
        })
}

@Preview
@Composable
fun PrivacyPolicyPreview() {
    // The model carries no state, so a fresh instance is enough for the preview.
    val vModel = PrivacyPolicyModel()

    Surface(color = Color.White) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The close icon does nothing here because a preview has no screen to leave.
            GdpToolbar(
                R.drawable.close,
                stringResource(id = R.string.register_lbl_termsPolicy),
                Color.White,
                onIconClick = {},
                backgroundColor = gdpMarineBlue
            )
            PrivacyPolicyContent(vModel = vModel)
        }
    }
}
