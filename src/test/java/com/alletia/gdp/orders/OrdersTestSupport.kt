/*
 * Shared helpers for the order, invoice and scan tests: waits that step the clock, touch gestures,
 * opening the profile and following its links, reading recorded intents and shown dialogs, and
 * direct HTTP calls to the server named by the gdp.baseUrl property. The waits turn the Compose
 * clock's auto advance off and step it frame by frame. scrollAndClick turns auto advance on only
 * for its scroll and then off again, so callers can mix these helpers in any order. Taps never
 * really start activities: Robolectric records the intents, and the helpers launch them as new
 * scenarios.
 */
package com.alletia.gdp.orders

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.geometry.Offset
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alletia.gdp.activities.ProfileActivity
import com.alletia.gdp.objects.GdpInvoiceManager
import com.alletia.gdp.objects.GdpOrdersManager
import com.alletia.gdp.DEMO_EMAIL
import com.alletia.gdp.startedBy
import com.alletia.gdp.waitFor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/**
 * A getter, so the year is read from the calendar on every access.
 */
val thisYear: Int get() = Calendar.getInstance().get(Calendar.YEAR)

/**
 * Runs the app until [condition] holds. A turning spinner (loading, pull to refresh) never lets Compose idle, and then
 * the main looper, where the server's answers land, is not run either: so from the first wait on, the test clock is
 * stepped by hand, frame by frame, together with the main looper.
 */
fun ComposeTestRule.waitOn(timeoutMs: Long = 15_000, condition: () -> Boolean) {
	// Auto advance stays off after the wait returns; later waits and pullDown rely on that.
	mainClock.autoAdvance = false
	// Each poll first advances one frame, so the condition is checked against what that frame
	// drew.
	waitFor(timeoutMs) { mainClock.advanceTimeByFrame(); condition() }
}

/** Waits until [text] shows (in any text node, as a whole or, with [substring], in part). */
fun ComposeTestRule.waitText(text: String, substring: Boolean = false) = try {
	// The unmerged tree also finds texts that a clickable parent would merge into a single node.
	waitOn { onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
} catch (e: AssertionError) {
	// Names the missing text and keeps the timeout as the cause.
	throw AssertionError("\"$text\" not shown", e)
}

/** Scrolls a node into view and taps it: scrolling needs the clock running, so only where no spinner turns. */
fun ComposeTestRule.scrollAndClick(node: SemanticsNodeInteraction) {
	// The finally turns auto advance back off even when the node cannot be scrolled to, so later
	// waits still step the clock themselves.
	mainClock.autoAdvance = true
	try {
		node.performScrollTo().performClick()
	} finally {
		mainClock.autoAdvance = false
	}
}

/** Pulls a list down by hand, the clock stepping frame by frame with the finger (see waitOn). */
fun ComposeTestRule.pullDown(node: SemanticsNodeInteraction) {
	// The touch goes down 5 pixels below the top centre, inside the node.
	node.performTouchInput { down(topCenter + Offset(0f, 5f)) }
	// Twenty moves of 25 pixels drag 500 pixels in all, and a frame is stepped after each move so
	// the refresh indicator follows the finger.
	repeat(20) {
		node.performTouchInput { moveBy(Offset(0f, 25f)) }
		mainClock.advanceTimeByFrame()
	}
	node.performTouchInput { up() }
}

/**
 * Opens the profile, which loads the orders and invoices (ws_get_profile_orders / _invoices), until both show. The
 * managers outlive a test: the last test's latest order and invoice are forgotten first, so that this waits for the
 * profile's own loads to end (one still running would clear the lists under a later step).
 */
fun ComposeTestRule.openProfile(latestOrder: String = "V1000103", latestInvoice: String = "F2000203"): ActivityScenario<ProfileActivity> {
	GdpOrdersManager.latestOrder.value = null
	GdpInvoiceManager.latestInvoice.value = null
	return ActivityScenario.launch<ProfileActivity>(Intent(ApplicationProvider.getApplicationContext(), ProfileActivity::class.java)).also {
		waitText(latestOrder)
		waitText(latestInvoice)
	}
}

/** From the profile, taps [link] and checks it starts [target]; the profile closes and the target opens with that intent. */
fun <A : Activity> ComposeTestRule.followProfileLink(profile: ActivityScenario<ProfileActivity>, link: String, target: Class<A>): ActivityScenario<A> {
	scrollAndClick(onNodeWithText(link))
	val intent = startedBy(profile)
	// Fails if the link started another screen, before the profile is closed.
	assertEquals(target.name, intent.component?.className)
	// The profile is closed before the target launches, so only one screen is live.
	profile.close()
	return ActivityScenario.launch(intent)
}

/** The activity the screen started last (Robolectric records it instead of starting it). */
fun <A : Activity> ActivityScenario<A>.startedIntent(): Intent? {
	var intent: Intent? = null
	// nextStartedActivity removes the intent it returns, so a second call gives the next recorded
	// one or null.
	onActivity { intent = shadowOf(it).nextStartedActivity }
	return intent
}

/** The appcompat dialog on screen (year picker, message dialog), null when none shows. */
fun shownDialog(): AlertDialog? = (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }

/** Calls the stand-in directly, as the shop's back office or another device of the user would. */
fun callStandIn(method: String, params: String): String {
	// The params text is inserted raw, so callers must pass a JSON object.
	val body = """{"method":"$method","params":$params}""".toRequestBody("application/json".toMediaType())
	// The base URL is joined without a separator, so it must end in a slash.
	val request = Request.Builder().url(System.getProperty("gdp.baseUrl") + "AxCall").post(body).build()
	// use closes the response after its body is read; a response with no body fails the non-null
	// assertion.
	return OkHttpClient().newCall(request).execute().use { it.body!!.string() }
}

/** The demo user orders [qty] of [itemId] on another device (bank transfer); ordering all that is left sells it out. */
fun orderOnAnotherDevice(itemId: String, qty: Int) {
	// These fields are spliced in as the first entries of each call's JSON object.
	val user = """"email":"$DEMO_EMAIL","cartToken":"""""
	// The three calls run in order: fill the cart, set both addresses to record 7001, and end
	// checkout. check throws IllegalStateException with the method's name when an answer lacks
	// status 1, so a failing step stops the test there.
	for ((method, params) in listOf(
		"ws_add_product_to_cart" to """{$user,"itemId":"$itemId","qty":$qty}""",
		"ws_set_checkout_info" to """{$user,"invoiceAddressRecId":7001,"shipAddressRecId":7001}""",
		"ws_checkout_end" to """{$user,"onlinePaymMode":"TRANSFER"}""",
	)) check(callStandIn(method, params).contains("\"status\":1")) { method }
}

/** The first view of [type] under this one (the PDF viewer inside a Compose AndroidView). */
fun <V : android.view.View> android.view.View.findViewOfType(type: Class<V>): V? = when {
	// The search is depth first, checking the view itself before its children in order, so the
	// first match found is returned.
	type.isInstance(this) -> type.cast(this)
	this is android.view.ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findViewOfType(type) }
	else -> null
}
