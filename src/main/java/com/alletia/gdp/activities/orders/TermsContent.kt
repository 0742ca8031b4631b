/*
 * Draws the terms page in a web view with a spinner over it until the first page has finished
 * loading. Two MutableState holders are shared with the caller: firstLoaded shows or hides the
 * page and the spinner, and termsTitle receives the page's title. The toolbar composable reads
 * termsTitle to show that title. Any link the user taps is handed to another app rather than
 * loaded here, so the web view only ever shows the initial url.
 */
package com.alletia.gdp.activities.orders

import android.content.ActivityNotFoundException
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.scomposecomponents.components.SWebView

class TermsContent(
    private val url: String,
    private val termsTitle: MutableState<String>,
    private val firstLoaded: MutableState<Boolean>
) {
    /**
     * Invoked as a composable with the scaffold's padding; p1 is not applied to any layout.
     */
    @Composable
    operator fun invoke(p1: PaddingValues) {
        // Recomposition skipping is left to the Compose compiler.
        run {
            Box(modifier = Modifier.fillMaxSize(), Alignment.Center) {
                // The web view is laid out and loading from the start, but alpha 0 keeps it
                // invisible until firstLoaded turns true.
                SWebView(
                    modifier = Modifier
                        .fillMaxSize()
                        .alpha(
                            alpha = if (firstLoaded.value) 1f else 0f
                        ),
                    url = url,
                    webViewClient = object : WebViewClient() {
                        override fun onPageFinished(
                            view: WebView?,
                            url: String?
                        ) {
                            super.onPageFinished(view, url)
                            // Nothing here sets firstLoaded back to false, so the spinner shows
                            // only before the first finished load.
                            firstLoaded.value = true
                        }

                        // Links inside the terms page open in an external app
                        override fun shouldOverrideUrlLoading(
                            view: WebView?,
                            request: WebResourceRequest?
                        ): Boolean {
                            try {
                                // The link is opened only when both the request and the view are
                                // present; otherwise nothing happens, but the load is still
                                // blocked.
                                request?.let {
                                    view?.let {
                                        view.context.startActivity(
                                            Intent(
                                                Intent.ACTION_VIEW,
                                                request.url
                                            )
                                        )
                                    }
                                }
                            } catch (e: ActivityNotFoundException) {
                                // No installed app handles this link; the terms stay in place.
                            }
                            // Returning true stops the web view from loading every link itself,
                            // whether or not an external app took it.
                            return true
                        }
                    },
                    onTitleChange = { termsTitle.value = it.orEmpty() })
                // This sits after the web view in the Box, so it draws on top, centred, and fades
                // and shrinks out once loading ends.
                AnimatedVisibility(
                    visible = !firstLoaded.value,
                    exit = fadeOut() + shrinkOut(shrinkTowards = Alignment.Center)
                ) {
                    CircularProgressIndicator(color = gdpMarineBlue)
                }
            }
        }
    }
}
