package com.alletia.scomposecomponents.components

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * Default client: links open in an outside app, so the shown page stays in place.
 */
private class ExternalLinksWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        try {
            request?.let { r -> view?.let { it.context.startActivity(Intent(Intent.ACTION_VIEW, r.url)) } }
        } catch (e: ActivityNotFoundException) {
            // No installed app handles this link; the shown page stays in place.
        }
        return true
    }
}

/**
 * A WebView showing url, or else the html text. The page is loaded again only when url or html
 * changes; onTitleChange gets each title the page reports.
 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun SWebView(
    modifier: Modifier = Modifier,
    url: String? = null,
    html: String? = null,
    webViewClient: WebViewClient = ExternalLinksWebViewClient(),
    onTitleChange: (String?) -> Unit = {},
) {
    val titleListener by rememberUpdatedState(onTitleChange)
    AndroidView(
        modifier = modifier,
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webChromeClient = object : WebChromeClient() {
                    override fun onReceivedTitle(view: WebView?, title: String?) {
                        titleListener(title)
                    }
                }
            }
        },
        update = { webView ->
            webView.webViewClient = webViewClient
            // The tag keeps what was loaded last, so recompositions don't reload the same page.
            val content = url ?: html
            if (content != null && webView.tag != content) {
                webView.tag = content
                if (url != null) webView.loadUrl(url)
                else webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null)
            }
        },
    )
}
