/*
 * Drives the out-of-stock product detail screen under Robolectric and Compose. A helper launches
 * ProductDetailActivity for a product id, waits for the reminder text, taps its first occurrence
 * and waits for the sheet to add more copies of that text. The logged-in test sets a quantity,
 * confirms the AlertDialog, then checks the recorded ws_item_onhand_avail_create params and the
 * reloaded cart's notification flag. The logged-out test expects WelcomeActivity instead, so the
 * sheet's outcome depends on the session set up first.
 */
package com.alletia.gdp.cart

import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.activities.WelcomeActivity
import com.alletia.gdp.activities.products.ProductDetailActivity
import com.alletia.gdp.catalogue.standInCalls
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.logOut
import com.alletia.gdp.objects.GdpBasketPreferences
import com.alletia.gdp.opened
import com.alletia.gdp.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Job: ask to be reminded when an out-of-stock product is back (ProductOutOfStockScreen on the detail). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class OutOfStockReminderTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	/**
	 * Indexing by this text is how the helpers tell the detail's button ([0]) from the sheet's
	 * button (onLast).
	 */
	private val remind = "Notify me when available"

	private fun openOutOfStockDetail(productId: String = "100.03"): ActivityScenario<ProductDetailActivity> {
		val scenario = ActivityScenario.launch<ProductDetailActivity>(
			Intent(ApplicationProvider.getApplicationContext(), ProductDetailActivity::class.java).putExtra("productId", productId))
		rule.waitUntil(15_000) { rule.onAllNodesWithText(remind).fetchSemanticsNodes().isNotEmpty() }
		// The detail's out-of-stock button opens the reminder sheet (its title and button repeat the text).
		val before = rule.onAllNodesWithText(remind).fetchSemanticsNodes().size
		rule.onAllNodesWithText(remind)[0].performScrollTo().performClick()
		rule.waitUntil(15_000) { rule.onAllNodesWithText(remind).fetchSemanticsNodes().size > before }
		return scenario
	}

	@Test
	fun remindMeWithAChosenQuantityRegistersTheReminderAndConfirms() {
		logInWithFreshCart()
		// Sold in twos from 2: the quantity starts at the product's minimum and "+" adds one multiple.
		openOutOfStockDetail("110.02")

		rule.onNode(hasSetTextAction() and hasText("2")).assertExists()
		// onLast takes the last "+" node, and the next assertion proves it is the sheet's stepper:
		// 2 plus one multiple of 2 gives 4.
		rule.onAllNodesWithText("+").onLast().performClick()
		rule.onNode(hasSetTextAction() and hasText("4")).assertExists()
		// A typed decimal separator is not taken (it crashed the screen): the quantity stays 4.
		rule.onNode(hasSetTextAction() and hasText("4")).performTextReplacement("5,")
		rule.onNode(hasSetTextAction() and hasText("4")).assertExists()
		rule.onAllNodesWithText(remind).onLast().performClick()

		waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
		val dialog = ShadowDialog.getLatestDialog() as AlertDialog
		assertEquals("We will let you know by email when this product is back in stock.",
			dialog.findViewById<TextView>(android.R.id.message)?.text.toString())
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		// Exactly one reminder call, carrying the quantity chosen on the sheet rather than the
		// minimum.
		assertEquals(listOf("110.02" to 4), standInCalls("ws_item_onhand_avail_create").map { it.get("itemId").asString to it.get("qty").asInt })

		// The stand-in's cart now reports a pending stock notification for this user.
		var ready = false
		// Reloads the cart, so the flag below comes from the server's answer and not from earlier
		// stored state.
		Datamanager.getCart { _, _ -> ready = true }
		waitFor { ready }
		assertTrue(GdpBasketPreferences.cartTable!!.onHandNotifAvail)
	}

	@Test
	fun loggedOutRemindMeOpensWelcome() {
		logOut()
		val scenario = openOutOfStockDetail()

		rule.onAllNodesWithText(remind).onLast().performClick()

		rule.opened(scenario, WelcomeActivity::class.java)
	}
}
