/*
 * Checks the privacy-policy screen in three steps: the terms text on the register form starts
 * PrivacyPolicyActivity, the screen loads its HTML into a WebView, and links leave the app while
 * the close icon finishes the screen with a slide-out. The WebView is found by walking the decor
 * view tree. Its Robolectric shadow then exposes the last loadDataWithBaseURL call and the
 * installed WebViewClient. A link tap is simulated by calling shouldOverrideUrlLoading directly
 * with a request built by hand, and the browser intent is read back from the activity's shadow.
 */
package com.alletia.gdp.account

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.R
import com.alletia.gdp.activities.PrivacyPolicyActivity
import com.alletia.gdp.activities.RegisterActivity
import com.alletia.gdp.cart.PHONE
import com.alletia.gdp.logOut
import com.alletia.gdp.opened
import com.alletia.gdp.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowWebView

/** Job: the terms text on Register opens the privacy policy (HTML in SWebView); links open outside; close slides out. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class PrivacyPolicyTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Before
	fun start() = logOut()

	/**
	 * Depth-first search: returns this view if it is a WebView, otherwise the first WebView among
	 * a ViewGroup's children in index order, otherwise null.
	 */
	private fun View.webView(): WebView? =
		this as? WebView ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).webView() } }

	@Test
	fun termsTextOpensThePolicyWhoseLinksOpenOutsideAndCloseSlidesOut() {
		launch(RegisterActivity::class.java).use { register ->
			rule.onNodeWithText("I have read and accept the privacy policy").performScrollTo().performClick()
			rule.opened(register, PrivacyPolicyActivity::class.java)
		}
		launch(PrivacyPolicyActivity::class.java).use { screen ->
			rule.onNodeWithText("Privacy policy").assertExists()
			val activity = activityOf(screen)
			lateinit var web: WebView
			// Polls until the WebView exists, storing it in web as a side effect so the lines
			// below can use it.
			rule.until { activity.window.decorView.webView()?.let { web = it } != null }
			val shadow: ShadowWebView = shadowOf(web)
			// The page is loaded as data with a base URL, not fetched from a URL, so the HTML is
			// checked through the shadow's record of that call.
			rule.until { shadow.lastLoadDataWithBaseURL != null }
			assertTrue(shadow.lastLoadDataWithBaseURL.data.contains("<h2>Privacy policy</h2>"))

			// A link in the page is not loaded inside: it goes to the browser.
			val link = Uri.parse("https://www.shop.example/contact")
			// The request carries only what shouldOverrideUrlLoading may read: the URL, plus a
			// main-frame GET from a user gesture that is not a redirect.
			val handled = shadow.webViewClient.shouldOverrideUrlLoading(web, object : android.webkit.WebResourceRequest {
				override fun getUrl() = link
				override fun isForMainFrame() = true
				override fun isRedirect() = false
				override fun hasGesture() = true
				override fun getMethod() = "GET"
				override fun getRequestHeaders() = emptyMap<String, String>()
			})
			// true means the client consumed the link instead of letting the WebView navigate to
			// it.
			assertTrue(handled)
			val browser = shadowOf(activity).nextStartedActivity
			assertEquals(Intent.ACTION_VIEW to link, browser.action to browser.data)

			rule.onNodeWithContentDescription("Home").performClick()
			rule.until { activity.isFinishing }
			// The exit animation id recorded by overridePendingTransition shows that the screen
			// closes with a slide out of the bottom.
			assertEquals(R.anim.slide_out_bottom, shadowOf(activity).pendingTransitionExitAnimationResourceId)
		}
	}
}
