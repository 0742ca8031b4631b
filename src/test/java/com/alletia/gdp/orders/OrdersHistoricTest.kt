/*
 * Tests the order history reached from the profile. Opening the history waits for the profile's
 * loads of this year's orders and invoices, follows "My orders" and waits for this year's newest
 * order. The tests pull the list down to pick up an order placed elsewhere, switch years through
 * the picker dialog, and check that rows are newest first and that tapping a row records a detail
 * intent with its sales id. They also repeat orders into the cart, with and without a line that
 * can no longer be added.
 */
package com.alletia.gdp.orders

import android.content.DialogInterface
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.activities.BasketActivity
import com.alletia.gdp.activities.orders.OrderDetailActivity
import com.alletia.gdp.activities.orders.OrdersHistoricActivity
import com.alletia.gdp.logIn
import com.alletia.gdp.startedBy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Job: the orders by year (OrdersHistoricActivity) and repeating one of them into the cart. */
@RunWith(RobolectricTestRunner::class)
class OrdersHistoricTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Before
	fun setUp() = logIn()

	/** The profile loads this year's orders (ws_get_profile_orders); its "My orders" link opens the history. */
	private fun openHistory(latestOrder: String = "V1000103", latestInvoice: String = "F2000203") =
		rule.followProfileLink(rule.openProfile(latestOrder, latestInvoice), "My orders", OrdersHistoricActivity::class.java)
			.also { rule.waitText("V1000103") }

	/**
	 * Index 0 in the picker is this year, so thisYear - year selects the wanted year; two years
	 * back is index 2.
	 */
	private fun pickYear(year: Int) {
		rule.onNodeWithText("Year $thisYear").performClick()
		shownDialog()!!.listView.performItemClick(null, thisYear - year, 0)
		rule.waitText("Year $year")
	}

	@Test
	fun pullToRefreshAndTheYearBarLoadTheYearsOrdersNewestFirstAndARowOpensItsDetail() {
		val history = openHistory()
		orderOnAnotherDevice("102.20", 1) // V1000201, placed since the list loaded: pulling it down shows it first
		// The gesture starts on a row already shown, so the drag happens inside the list.
		rule.pullDown(rule.onNodeWithText("V1000103"))
		rule.waitText("V1000201")
		val newest = listOf("V1000201", "V1000103").map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
		assertTrue("newest first", newest[0] < newest[1])

		pickYear(thisYear - 1)
		rule.waitText("V1000102")
		rule.onNodeWithText("V1000103").assertDoesNotExist()
		val tops = listOf("V1000102", "V1000101").map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
		assertTrue("newest first", tops[0] < tops[1])

		rule.onNodeWithText("V1000101").performClick()
		val detail = rule.startedBy(history)
		assertEquals(OrderDetailActivity::class.java.name, detail.component?.className)
		assertEquals("V1000101", detail.getStringExtra("orderSalesId"))
	}

	@Test
	fun aYearWithNoOrdersShowsTheEmptyText() {
		openHistory()
		pickYear(thisYear - 2)
		rule.waitText("You have no orders for this year")
	}

	@Test
	fun repeatOrderPutsItsLinesInTheCartAndOpensIt() {
		val history = openHistory()
		rule.onNodeWithText("Order again").performClick()
		assertEquals(BasketActivity::class.java.name, rule.startedBy(history).component?.className)
		// Checked right after the tap, so a message dialog raised by the repeat would fail here.
		assertNull("no dialog when every line went in", shownDialog())
		// The cart is read straight from the server, so the check covers what was stored, not what
		// the basket screen draws.
		val cart = callStandIn("ws_get_cart", """{"email":"demo@shop.example","cartToken":""}""")
		for (itemId in listOf("102.20", "130.01", "100.02")) assertTrue(cart.contains(itemId))
	}

	@Test
	fun repeatWithALineThatCannotBeAddedShowsTheDialogBeforeTheCart() {
		orderOnAnotherDevice("102.20", 15) // all 15 left, as this year's new order V1000201; V1000103 holds one 102.20
		// The new order and its invoice are now the profile's latest, so openProfile must wait for
		// them instead of the defaults.
		val history = openHistory(latestOrder = "V1000201", latestInvoice = "F2000204")
		// Index 1 is the second row's button in the newest-first list, V1000103 below V1000201.
		rule.onAllNodesWithText("Order again")[1].performClick()
		rule.waitOn { shownDialog() != null }
		// No intent is recorded yet: the basket starts only after the dialog is confirmed.
		assertNull(history.startedIntent())
		val message = shownDialog()!!.findViewById<TextView>(android.R.id.message)!!.text.toString()
		assertTrue(message, message.contains("PLACEMATS") && message.contains("out of stock"))
		// Counts the dialogs still showing, so a second message stacked on the first fails here.
		assertEquals("one dialog", 1, ShadowDialog.getShownDialogs().count { it.isShowing })
		shownDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		assertEquals(BasketActivity::class.java.name, rule.startedBy(history).component?.className)
	}
}
