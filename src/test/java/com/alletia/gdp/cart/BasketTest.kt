/*
 * Exercises BasketActivity on a cart built in the Before hook: a fresh cart after logging in, then
 * two units of 100.01 and one of 111.05. openBasket launches the screen and waits for the napkins
 * line, so every test starts with the lines drawn. waitText matches substrings, so names and
 * amounts count even inside longer texts. Changes from another client go through callStandIn.
 * State is checked both on screen and in GdpBasketPreferences or cartQty, so the display and the
 * stored cart must agree. The tests cover the totals and pull to refresh, the stepper and line
 * delete, emptying the cart from the toolbar with the close on resume, and the image carousel and
 * checkout.
 */
package com.alletia.gdp.cart

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.activities.BasketActivity
import com.alletia.gdp.activities.orders.CompleteOrderActivity
import com.alletia.gdp.objects.GdpBasketPreferences
import com.alletia.gdp.objects.GdpProductHelper
import com.alletia.gdp.opened
import com.alletia.gdp.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Job: the cart (BasketActivity): lines, totals, refresh, quantity and delete, empty the cart, images, make order. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class BasketTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	/**
	 * Titles of the two lines added in the Before hook; they are used to find lines and to scope
	 * button lookups.
	 */
	private val napkins = "NAPKINS 1 PLY 'MINI' 17x17 CM WHITE TISSUE (6000 UNID.)"
	private val cups = "HOT CUPS 8 OZ 240 ML WHITE CARDBOARD (1000 UNID.)"

	@Before
	fun cartWithTwoLines() {
		logInWithFreshCart()
		addToCart("100.01", 2)
		addToCart("111.05", 1)
	}

	private fun openBasket(): ActivityScenario<BasketActivity> {
		val scenario = ActivityScenario.launch<BasketActivity>(Intent(ApplicationProvider.getApplicationContext(), BasketActivity::class.java))
		waitText(napkins)
		return scenario
	}

	/**
	 * Substring and unmerged tree, so a name or amount inside a longer text or a merged row still
	 * matches.
	 */
	private fun waitText(text: String) =
		rule.waitUntil(15_000) { rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

	/**
	 * Finds a Button-role node that has the line showing itemName among its ancestors; onNode
	 * fails if that line holds more than one such button.
	 */
	private fun deleteButtonOf(itemName: String) =
		rule.onNode(isButton and hasAnyAncestor(hasText(itemName, substring = true)))

	/**
	 * Declared after deleteButtonOf, but property initialisers run when the instance is built, so
	 * it is set before any test calls it.
	 */
	private val isButton = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)

	@Test
	fun basketShowsLinesAndTotalsAndPullToRefreshReloadsIt() {
		openBasket()
		// 2 x 38.50 + 1 x 29.70 (33.00 less 10%) = 106.70; shipping 6.95 below 150; the account's 3% end discount 3.20;
		// VAT 21% of 110.45 = 23.19.
		rule.onNodeWithText(cups, useUnmergedTree = true).assertExists()
		// Each amount is awaited on its own, in any order. Worked: 106.70 + 6.95 - 3.20 = 110.45,
		// then 110.45 + 23.19 = 133.64.
		for (amount in listOf("106,70 €", "6,95 €", "Discount (3%)", "3,20 €", "23,19 €", "133,64 €", "43,30 €")) waitText(amount)

		// Another device of the same user adds a line; pulling the list down (ws_get_cart) shows it.
		callStandIn("ws_add_product_to_cart",
			"""{"email":"demo@shop.example","cartToken":"${GdpBasketPreferences.cartToken}","itemId":"130.01","qty":1}""")
		// Swiping down on the scrollable list is the pull-to-refresh gesture that makes the screen
		// reload the cart.
		rule.onNode(hasScrollAction()).performTouchInput { swipeDown() }
		waitText("MULTI-PURPOSE WIPES")
	}

	@Test
	fun stepperChangesTheQuantityAndDeleteSendsZeroAndRemovesTheLine() {
		openBasket()
		// The stepper's step (multipleQty) comes from the product, which the line fetches on first draw.
		waitFor { GdpProductHelper.productMap["100.01"] != null }

		rule.onAllNodesWithText("+")[0].performClick()
		// One tap takes the napkins from 2 to 3.
		waitFor { cartQty("100.01") == 3.0 }
		waitText("145,20 €")  // subtotal 3 x 38.50 + 29.70; total (145.20 - 3% + 6.95) x 1.21
		// Worked: 3% of 145.20 is 4.36, so 145.20 - 4.36 = 140.84; adding 6.95 gives 147.79, and
		// times 1.21 that is 178.83.
		waitText("178,83 €")

		deleteButtonOf(napkins).performClick()
		// A null quantity means the line is gone from the cart, not kept at zero.
		waitFor { cartQty("100.01") == null }
		// Waits for the napkins line to leave the screen, while the cups line must stay.
		rule.waitUntil(15_000) { rule.onAllNodesWithText(napkins, useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
		rule.onNodeWithText(cups, useUnmergedTree = true).assertExists()
	}

	@Test
	fun toolbarDeleteAfterConfirmationEmptiesTheCartAndAResumeThenCloses() {
		val scenario = openBasket()

		// The toolbar's delete action: the button that is neither "Home" nor inside a cart line.
		rule.onNode(isButton and !hasContentDescription("Home") and !hasAnyAncestor(hasClickAction())).performClick()
		// getLatestDialog returns the most recently shown dialog, which here is the confirmation
		// opened by the toolbar button.
		val dialog = ShadowDialog.getLatestDialog() as AlertDialog
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

		waitText("Your cart is empty")
		// A missing cart table counts as 0.
		assertEquals(0, GdpBasketPreferences.cartTable?.cartQty ?: 0)
		// The cart is read back through ws_get_cart, which confirms the emptying reached it and
		// was not only cleared locally.
		assertTrue(callStandIn("ws_get_cart", """{"email":"demo@shop.example"}""").contains("\"cartQty\":0"))

		// Back on the screen (resumed again) with an empty cart, the basket closes itself.
		var basket: BasketActivity? = null
		// Keeps the activity so its isFinishing can still be read after the lifecycle moves.
		scenario.onActivity { basket = it }
		scenario.moveToState(Lifecycle.State.STARTED)
		scenario.moveToState(Lifecycle.State.RESUMED)
		// Each poll advances the compose main clock by 100 ms, letting any delayed work on the
		// screen run until it finishes.
		waitFor { rule.mainClock.advanceTimeBy(100); basket!!.isFinishing }
	}

	@Test
	fun imageOpensTheCarouselAndMakeOrderOpensCheckout() {
		val scenario = openBasket()

		// The product image is described by the item name; tapping it opens the carousel, which
		// has a Close control.
		rule.onNodeWithContentDescription(napkins).performClick()
		rule.onNodeWithContentDescription("Close").performClick()
		// No Close node left means the carousel has been dismissed.
		rule.waitUntil(15_000) { rule.onAllNodesWithContentDescription("Close").fetchSemanticsNodes().isEmpty() }

		// The first "Place order" node is used, in case the label appears more than once.
		rule.onAllNodesWithText("Place order")[0].performScrollTo().performClick()
		rule.opened(scenario, CompleteOrderActivity::class.java)
	}
}
