/*
 * Runs the whole checkout under Robolectric against the shop server, from a basket holding a
 * product through CompleteOrderActivity's buyer-data, address and payment steps. The helpers build
 * on each other. addToCart and login feed checkoutFromTheBasket, which captures the basket's
 * intent and launches the checkout, and toPayment reaches the payment step. order picks a method
 * and confirms, and payOnThePayPageUntil drives the card pay page by calling its WebViewClient
 * directly. Most waits go through until, which idles Compose on each poll. The order-ending tests
 * expect a different cart token and an empty stored cart.
 */
package com.alletia.gdp.orders

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.activities.BasketActivity
import com.alletia.gdp.activities.addresses.AddAddressActivity
import com.alletia.gdp.activities.CitySelectActivity
import com.alletia.gdp.activities.CountrySelectActivity
import com.alletia.gdp.activities.orders.CompleteOrderActivity
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.logIn
import com.alletia.gdp.objects.GdpBasketPreferences
import com.alletia.gdp.objects.GdpPreferences
import com.alletia.gdp.startedBy
import com.alletia.gdp.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The checkout (CompleteOrderActivity): from the basket's "make order" through buyer data, addresses and
 * payment to the new, empty cart, against the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	// ---------------------------------------------------------------- helpers

	private fun addToCart(itemId: String, qty: Int) {
		// Blocks until the add call answers, then fails the test if the server refused it; the
		// message is ignored.
		var ok: Boolean? = null
		Datamanager.addProductToCart(itemId, qty) { s, _ -> ok = s }
		waitFor { ok != null }
		assertTrue(ok!!)
	}

	/** Waits on the compose clock and the main looper (the stand-in answers on background threads). */
	private fun until(condition: () -> Boolean) = rule.waitUntil(15_000) { rule.waitForIdle(); condition() }

	/**
	 * Searches the unmerged tree, so texts inside merged nodes such as buttons are found on their
	 * own.
	 */
	private fun shows(text: String, substring: Boolean = false) =
		rule.onAllNodesWithText(text, substring = substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

	/**
	 * On timeout, the error lists every text on screen, so a failed wait says what was shown
	 * instead.
	 */
	private fun waitText(text: String, substring: Boolean = false) {
		try {
			rule.waitUntil(15_000) { shows(text, substring) }
		} catch (e: Throwable) {
			throw AssertionError("\"$text\" not shown; texts: " + texts(), e)
		}
	}

	private fun texts(): List<String> {
		val out = mutableListOf<String>()
		// Collects Text values depth-first from the root, each parent before its children.
		fun walk(node: SemanticsNode) {
			node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
			node.children.forEach(::walk)
		}
		walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
		return out
	}

	/**
	 * Taps the largest node showing [text], scrolled into view (the basket draws its button twice: inline and
	 * floating), once the animations have settled (a moving target loses the tap).
	 */
	private fun click(text: String, substring: Boolean = false) {
		// One second on the Compose clock lets running animations finish before the size
		// comparison and the tap.
		rule.mainClock.advanceTimeBy(1_000)
		val nodes = rule.onAllNodesWithText(text, substring = substring)
		val sizes = nodes.fetchSemanticsNodes().map { it.size.width * it.size.height }
		// For example, an inline button of 900 px² and a floating one of 1,200 px² give the
		// floating one; on a tie, indexOf takes the first.
		val node = nodes[sizes.indexOf(sizes.max())]
		// runCatching ignores the failure to scroll to a node outside any scrollable container, so
		// the tap still happens.
		node.apply { runCatching { performScrollTo() } }.performClick()
	}

	/**
	 * Counts the required-field markers, which the tests compare after each Next.
	 */
	private fun requiredFlags() = rule.onAllNodesWithText("This field is required", useUnmergedTree = true).fetchSemanticsNodes().size

	/** Lets the main looper's clock run on (delayed posts: the postcode pause, the shortcut fields). */
	private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

	private fun field(hint: String) = rule.onNode(hasSetTextAction() and hasText(hint))

	/**
	 * Returns the live Activity from the scenario, so tests can read its view model and window
	 * directly.
	 */
	private fun <A : Activity> ActivityScenario<A>.activity(): A {
		var a: A? = null
		onActivity { a = it }
		return a!!
	}

	/**
	 * Depth-first search of the view tree for the first view of the given type; it is used to find
	 * the WebView the checkout adds.
	 */
	private fun <V : View> View.find(type: Class<V>): V? = when {
		type.isInstance(this) -> type.cast(this)
		this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
		else -> null
	}

	/** Logged in with products in the cart; the basket's "make order" starts the checkout with the intent it builds. */
	private fun checkoutFromTheBasket(): CompleteOrderActivity {
		// Puts two of item 100.01 in the cart, so the basket offers its order button.
		addToCart("100.01", 2)
		val basket = ActivityScenario.launch(BasketActivity::class.java)
		waitText("Place order")
		click("Place order")
		// The checkout intent is taken from the basket and launched in its own scenario after the
		// basket closes.
		val next = rule.startedBy(basket)
		basket.close()
		assertEquals(CompleteOrderActivity::class.java.name, next.component!!.className)
		return ActivityScenario.launch<CompleteOrderActivity>(next).activity()
	}

	/** The seeded profile is complete, so step 1 is skipped: step 2 with the billing address, then step 3. */
	private fun toPayment(chooseDelivery: (CompleteOrderActivity) -> Unit = { click("Deliver to the billing address") }): CompleteOrderActivity {
		logIn()
		val activity = checkoutFromTheBasket()
		// These waits confirm that step 2 loaded with the profile's address and the shipping price
		// and time before the delivery choice is made.
		waitText("Calle Mayor 1", substring = true)
		waitText("6,95 € standard shipping")
		waitText("24-48 h")
		// The choice is a parameter, so tests can pick another address or probe the validation
		// before payment.
		chooseDelivery(activity)
		click("Go to payment")
		waitText("Bank transfer")
		return activity
	}

	private fun order(method: String, acceptTerms: Boolean = true) {
		click(method)
		// The terms checkbox is the only toggleable node here, as onNode requires a single match.
		if (acceptTerms) rule.onNode(isToggleable()).performClick()
		click("Confirm order")
	}

	/** The card method: the pay page opens in a web view; its client ends the payment when [page] starts. */
	private fun payOnThePayPageUntil(
		chooseDelivery: (CompleteOrderActivity) -> Unit = { click("Deliver to the billing address") },
		page: (okUrl: String, koUrl: String) -> String,
	): Pair<CompleteOrderActivity, AlertDialog> {
		val activity = toPayment(chooseDelivery)
		order("Credit card")
		// Waits for the server's payment answer before any of its fields are read.
		until { activity.vModel.paymentParameters.value?.urlToPay != null }
		val result = activity.vModel.paymentParameters.value!!
		// The pay URL must end with the order's own salesId, which ties the page to this order.
		assertTrue(result.urlToPay!!.endsWith("/pay?salesId=" + result.salesId))
		lateinit var web: WebView
		// The web view appears only after the payment answer, so the search is polled.
		until { activity.window.decorView.find(WebView::class.java)?.also { web = it } != null }
		until { shadowOf(web).lastLoadedUrl == result.urlToPay }
		// Simulates the pay page redirecting: the client is told a page started at the URL chosen
		// by [page], with no favicon.
		shadowOf(web).webViewClient.onPageStarted(web, page(result.urlOK!!, result.urlKO!!), null)
		lateinit var dialog: AlertDialog
		// Only a showing AlertDialog counts, so an older dismissed dialog is not picked up.
		until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.also { dialog = it } != null }
		return activity to dialog
	}

	private fun dismissAndExpectANewEmptyCart(dialog: AlertDialog, activity: Activity, oldToken: String) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		until { activity.isFinishing }
		// A different token and no lines show that the app moved on to a new cart after the order.
		assertNotEquals(oldToken, GdpBasketPreferences.cartToken)
		assertEquals(0, GdpBasketPreferences.cartTable?.cartList?.size ?: 0)
	}

	// ---------------------------------------------------------------- the job

	@Test
	fun bankTransferOrderFromTheBasketEndsOnANewEmptyCart() {
		val activity = toPayment()
		val oldToken = GdpBasketPreferences.cartToken
		order("Bank transfer")
		// Unlike the card tests, no web view or dialog comes first: the transfer order goes
		// straight to the thank-you text.
		waitText("Thank you! Your order V1000201 has been received.")
		click("Continue shopping")
		until { activity.isFinishing }
		assertNotEquals(oldToken, GdpBasketPreferences.cartToken)
		assertEquals(0, GdpBasketPreferences.cartTable?.cartList?.size ?: 0)
	}

	@Test
	fun cardPaymentEndsWhenThePayPageReachesUrlOk() {
		val oldToken = GdpBasketPreferences.cartToken
		// Picks the saved address card instead of the billing shortcut, covering the other
		// delivery choice; [page] returns urlOK.
		val (activity, dialog) = payOnThePayPageUntil(chooseDelivery = { click("Calle Mayor 1", substring = true) }) { ok, _ -> ok }
		assertEquals("Order placed", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
		dismissAndExpectANewEmptyCart(dialog, activity, oldToken)
	}

	// ---------------------------------------------------------------- branches

	@Test
	fun cardPaymentReachingUrlKoShowsTheErrorAndStillLeavesWithANewCart() {
		val oldToken = GdpBasketPreferences.cartToken
		// [page] returns urlKO, and the failure is still followed by the new-cart checks.
		val (activity, dialog) = payOnThePayPageUntil { _, ko -> ko }
		assertEquals("Something went wrong. Please try again.", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
		dismissAndExpectANewEmptyCart(dialog, activity, oldToken)
	}

	@Test
	fun deliveryAndTermsAreRequiredTheTermsOpenInAWebViewAndBackGoesStepByStep() {
		// The delivery step is used to probe validation: a first Go to payment without a choice
		// must be refused.
		val activity = toPayment { checkout ->
			click("Go to payment")
			waitText("Required fields: Delivery address")
			// That tap also scrolls the screen to the top from an IO thread, off the compose clock, and clears
			// scrollUp once it is there: a tap before then can be scrolled away from its target between aiming and landing.
			until { !checkout.vModel.scrollUp.value }
			click("Add address")
			// Add address starts AddAddressActivity, which is checked from the next started intent
			// without being launched.
			until { shadowOf(checkout).peekNextStartedActivity() != null }
			assertEquals(AddAddressActivity::class.java.name, shadowOf(checkout).nextStartedActivity.component!!.className)
			// Choosing the billing address then lets toPayment's own Go to payment pass.
			click("Deliver to the billing address")
		}
		order("Bank transfer", acceptTerms = false)
		waitText("You must accept the terms and conditions of sale")
		// paymentParameters stays null, so the unticked terms stopped the order before any payment
		// answer arrived.
		assertEquals(null, activity.vModel.paymentParameters.value)

		click("I accept the terms and conditions of sale")
		lateinit var web: WebView
		until { activity.window.decorView.find(WebView::class.java)?.also { web = it } != null }
		until { shadowOf(web).lastLoadedUrl?.contains("/AppGdpWebSvc/terms?lang=") == true }
		// Tapping the terms text opens them without ticking the box.
		rule.onNode(isToggleable()).assertIsOff()

		activity.onBackPressed()   // closes the terms
		until { activity.window.decorView.find(WebView::class.java) == null }
		activity.onBackPressed()   // step 2
		waitText("Go to payment")
		activity.onBackPressed()   // step 1, filled in from the profile
		// Back from step 2 shows step 1, which the complete profile had let the checkout skip.
		waitText("Next")
		field("Company name").assertTextContains("Demo Catering SL")
		// A last back on step 1 leaves the checkout.
		activity.onBackPressed()
		until { activity.isFinishing }
	}

	/**
	 * A new customer has no orders and no address: step 1 flags the missing required fields, then step 2 asks for a
	 * first address, with the country and town pickers and the town looked up from the postcode.
	 */
	@Test
	fun newCustomerFillsInTheBuyerDataAndAFirstAddress() {
		var registered: Boolean? = null
		// Waits on the register callback before logging in, because logIn needs the account to
		// exist.
		Datamanager.register("Ana", "Lopez", "ana@shop.example", "secret123", "", "600111222", "ES") { ok, _ -> registered = ok }
		waitFor { registered != null }
		logIn("ana@shop.example", "secret123")
		val activity = checkoutFromTheBasket()

		waitText("Next")
		click("Next")
		waitText("This field is required")
		assertEquals(2, requiredFlags())   // company and NIF; the name and phone come from the profile
		// An individual who needs an invoice gives a CIF instead.
		click("Individual")
		// Choosing Individual and then the invoice option swaps company and NIF for one CIF field,
		// leaving one required flag.
		click("I need an invoice")
		click("Next")
		until { requiredFlags() == 1 }
		field("Company tax ID (CIF)").performTextInput("12345678Z")
		click("Next")
		waitText("Save address")

		// Country: the picker's answer comes back as "country".
		field("Country").performSemanticsAction(SemanticsActions.RequestFocus)
		lateinit var countryIntent: Intent
		until { idle(50); shadowOf(activity).peekNextStartedActivity()?.also { countryIntent = it } != null }
		assertEquals(CountrySelectActivity::class.java.name, countryIntent.component!!.className)
		// Takes the intent off the shadow's queue, so the later town check sees only the next
		// start.
		shadowOf(activity).nextStartedActivity
		// launchActivityForResult lets the test read the picker's result and hand it back with
		// receiveResult.
		val countries = ActivityScenario.launchActivityForResult<CountrySelectActivity>(countryIntent)
		val countryPicker = countries.activity()
		waitText("Spain")
		click("Spain")
		until { countryPicker.isFinishing }
		shadowOf(activity).receiveResult(countryIntent, countries.result.resultCode, countries.result.resultData)
		// Reads EditableText because the hint matched by field() is also in the node's text; the
		// value typed or picked is what must equal Spain.
		until { field("Country").fetchSemanticsNode().config.getOrNull(SemanticsProperties.EditableText)?.text == "Spain" }

		// One town for the postcode: filled in after a short pause.
		field("Postcode").performTextInput("28001")
		idle(300)
		waitText("MADRID")
		// Several towns: the town picker gets the country and the postcode and answers with the chosen "city".
		field("Postcode").performTextReplacement("08339")
		idle(300)
		field("Town").performSemanticsAction(SemanticsActions.RequestFocus)
		lateinit var cityIntent: Intent
		until { idle(50); shadowOf(activity).peekNextStartedActivity()?.also { cityIntent = it } != null }
		assertEquals(CitySelectActivity::class.java.name, cityIntent.component!!.className)
		assertEquals("ES", cityIntent.getStringExtra("countryRegionId"))
		assertEquals("08339", cityIntent.getStringExtra("zipcode"))
		// With several towns, the earlier single town has been cleared before the picker opens.
		assertFalse(shows("MADRID"))
		val cities = ActivityScenario.launchActivityForResult<CitySelectActivity>(cityIntent)
		val cityPicker = cities.activity()
		// Waiting for another town in the list proves the list has loaded before the tap.
		waitText("VILASSAR DE DALT")
		click("CABRILS")
		until { cityPicker.isFinishing }
		shadowOf(activity).receiveResult(cityIntent, cities.result.resultCode, cities.result.resultData)
		waitText("CABRILS")

		field("Address").performTextInput("Carrer Nou 5")
		click("Save address")
		// Saved as billing and delivery address: the profile reloads and step 2 shows it.
		waitText("Carrer Nou 5", substring = true)
		waitText("Go to payment")
		assertEquals("12345678Z", GdpPreferences.currentProfile!!.vatNumber)   // ws_update_user took step 1's data
	}

	/** The list branch of the town picker is driven from the checkout above. */
	@Test
	fun townPickerReturnsTheOnlyTownForAPostcodeAtOnce() {
		val one = ActivityScenario.launchActivityForResult<CitySelectActivity>(
			Intent(RuntimeEnvironment.getApplication(), CitySelectActivity::class.java)
				.putExtra("countryRegionId", "ES").putExtra("zipcode", "28001"))
		val picker = one.activity()
		until { picker.isFinishing }
		assertEquals(Activity.RESULT_OK, one.result.resultCode)
		// With a single town, the picker returns at once with that town as JSON; the quotes make
		// the match a whole JSON value.
		assertTrue(one.result.resultData.getStringExtra("city")!!.contains("\"MADRID\""))
	}
}

