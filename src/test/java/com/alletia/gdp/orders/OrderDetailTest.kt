/*
 * Checks one order's detail screen end to end. After logging in, the orders are loaded into the
 * data manager first; then the history is opened, a row is tapped, and the recorded intent is
 * launched as the detail screen. The test then waits for the order's header, addresses, state,
 * payment mode, lines and totals. Finally it follows the tracking button to a view intent and
 * checks that ordering again opens the basket.
 */
package com.alletia.gdp.orders

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.activities.BasketActivity
import com.alletia.gdp.activities.orders.OrdersHistoricActivity
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.logIn
import com.alletia.gdp.opened
import com.alletia.gdp.startedBy
import com.alletia.gdp.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job: one order's detail (OrderDetailActivity): its data, lines and totals, its tracking link, ordering it again. */
@RunWith(RobolectricTestRunner::class)
class OrderDetailTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Test
	fun anOrderRowShowsTheOrderItsLinesAndTotalsTracksAndReorders() {
		logIn()
		// The history shows the orders the data manager already holds, so the test waits on the
		// load's callback before launching the history.
		var loaded = false
		Datamanager.getProfileOrders { loaded = true } // as the profile does before the history opens
		waitFor { loaded }
		val history = ActivityScenario.launch<OrdersHistoricActivity>(Intent(ApplicationProvider.getApplicationContext(), OrdersHistoricActivity::class.java))
		rule.waitText("V1000103")
		rule.onNodeWithText("V1000103").performClick()
		val intent = rule.startedBy(history)
		history.close()

		val detail = ActivityScenario.launch<android.app.Activity>(intent)
		rule.waitText("NAPKINS 2 PLY 'MAXI'", substring = true) // the lines come as product cards (ws_get_product_by_id)
		// These are substring matches because each text sits inside a longer one: the date is only
		// checked for January of this year, and the amounts use a comma for the decimal point.
		for (text in listOf("/01/$thisYear", "Demo Catering SL", "28001 MADRID", "DEMO EXPRESS", "Shipped", "Credit card",
				"PLACEMATS 'ART DECO'", "MULTI-PURPOSE WIPES", "194,40", "39,60", "228,17"))
			rule.waitText(text, substring = true)

		rule.scrollAndClick(rule.onNodeWithText("Track shipment"))
		val tracking = rule.startedBy(detail)
		assertEquals(Intent.ACTION_VIEW, tracking.action)
		// The expected address keeps the base URL up to the AppGdpWebSvc path and then adds the
		// tracking path with the order's sales id as the query.
		assertEquals(System.getProperty("gdp.baseUrl")!!.substringBefore("/AppGdpWebSvc") + "/AppGdpWebSvc/tracking?salesId=V1000103",
			tracking.dataString)

		rule.scrollAndClick(rule.onNodeWithText("Order again"))
		rule.opened(detail, BasketActivity::class.java)
	}
}
