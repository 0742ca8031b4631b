/*
 * Covers the logged-in profile screen: its personal data, the last order and invoice, the address
 * list and its sort order, the refresh on resume, and every link out. The Before hook logs in with
 * a fresh cart, so the repeat-order button fills an empty cart. Changes made from another client
 * are applied with callStandIn. The test then moves the scenario from STARTED back to RESUMED so
 * the screen runs its resume refresh. Navigation is checked with opened against the scenario, and
 * the profile screen stays in front, so the link test can tap one link after another without going
 * back.
 */
package com.alletia.gdp.account

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.MainActivity
import com.alletia.gdp.R
import com.alletia.gdp.activities.BasketActivity
import com.alletia.gdp.activities.PrivacyPolicyActivity
import com.alletia.gdp.activities.ProfileActivity
import com.alletia.gdp.activities.addresses.AddressesActivity
import com.alletia.gdp.activities.invoices.InvoiceHistoricActivity
import com.alletia.gdp.activities.orders.OrdersHistoricActivity
import com.alletia.gdp.cart.PHONE
import com.alletia.gdp.cart.callStandIn
import com.alletia.gdp.cart.logInWithFreshCart
import com.alletia.gdp.dialog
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

/** Job: the profile icon, logged in, opens the profile: data, addresses, last order and invoice, its links. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class ProfileTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Before
	fun start() = logInWithFreshCart()

	/**
	 * Returns the top edge, in root coordinates, of the index-th node showing text. The unmerged
	 * tree is used so that texts inside merged cards are found one by one; comparing two results
	 * gives their vertical order.
	 */
	private fun top(text: String, index: Int) =
		rule.onAllNodesWithText(text, useUnmergedTree = true)[index].fetchSemanticsNode().boundsInRoot.top

	@Test
	fun profileShowsDataSortedAddressesLastOrderAndInvoiceRefreshedOnResume() {
		ActivityScenario.launch(MainActivity::class.java).use { home ->
			rule.onNodeWithContentDescription("Home").performClick()
			rule.opened(home, ProfileActivity::class.java)
		}
		launch(ProfileActivity::class.java).use { screen ->
			rule.shows("Hello, Demo")
			// Each profile value must show as its own text node.
			for (value in listOf("Customer", "B00000000", "+34 600 000 000", "demo@shop.example", "Spain"))
				rule.onNodeWithText(value, useUnmergedTree = true).assertExists()

			// The last order (the latest of this year, with its repeat button) and the last invoice (of that order).
			rule.until { rule.onAllNodesWithText("V1000103", useUnmergedTree = true).fetchSemanticsNodes().size == 2 }
			rule.onNodeWithText("Order again", useUnmergedTree = true).assertExists()

			// Another device adds an address and renames the user; the screen asks ws_get_profile_info again when it
			// resumes.
			callStandIn("ws_add_address", """{"email":"demo@shop.example","name":"Annex kitchen","street":"Calle Sol 2",
				"zipCode":"28001","city":"Madrid","countryRegionId":"ES","isInvoice":false,"isDelivery":true}""")
			callStandIn("ws_update_user", """{"email":"demo@shop.example","firstName":"Dora","lastName":"Customer",
				"phone":"+34 600 000 000","company":"Demo Catering SL","vatNumber":"B00000000"}""")
			// Dropping to STARTED and back makes onResume run again, which is when the screen asks
			// for the profile again.
			screen.moveToState(Lifecycle.State.STARTED)
			screen.moveToState(Lifecycle.State.RESUMED)
			rule.shows("Hello, Dora")
			rule.shows("Annex kitchen")
			// Sorted by name: the annex before the company's own address (the company name's last use).
			assertTrue(top("Annex kitchen", 0) < top("Demo Catering SL", 1))
		}
	}

	@Test
	fun linksOpenHistoriesAddressesConditionsLanguagesAndRepeatFillsTheCart() {
		launch(ProfileActivity::class.java).use { screen ->
			rule.shows("Hello, Demo")
			// Each link is only checked with opened; the profile stays in front, so the next link
			// can be tapped straight away.
			rule.onNodeWithContentDescription("My addresses").performClick()
			rule.opened(screen, AddressesActivity::class.java)
			rule.onNodeWithText("My orders").performScrollTo().performClick()
			rule.opened(screen, OrdersHistoricActivity::class.java)
			rule.onNodeWithText("My invoices").performScrollTo().performClick()
			rule.opened(screen, InvoiceHistoricActivity::class.java)
			rule.onNodeWithText("Privacy policy").performScrollTo().performClick()
			rule.opened(screen, PrivacyPolicyActivity::class.java)
			// Opening the policy from the profile sets the slide-in-from-bottom enter animation,
			// the counterpart of the policy's own exit.
			assertEquals(R.anim.slide_in_bottom, shadowOf(activityOf(screen)).pendingTransitionEnterAnimationResourceId)

			// The "EN" button opens the language list as an AlertDialog.
			rule.onNodeWithText("EN").performClick()
			val languages = rule.dialog() as AlertDialog
			// English must be at adapter position 2, so reordering the language list breaks this
			// check.
			assertEquals("English", languages.listView.adapter.getItem(2).toString())
			languages.dismiss()

			rule.shows("Order again")
			// The button sits below the links, so it is scrolled into view before the click.
			rule.onNodeWithText("Order again").performScrollTo().performClick()
			// Every line of the order goes in the cart, so the cart opens with no dialog.
			rule.opened(screen, BasketActivity::class.java)
		}
	}
}
