/*
 * Checks the two ways of adding a product to the cart and the guard for a logged-out user. Screens
 * are opened with one intent extra: productId for the detail and query for the search. Each test
 * first waits up to 15 seconds for "Add to cart", since the product has to load before its buttons
 * show. Success is read from the cart itself with cartQty and from the toolbar's cart badge; the
 * logged-out test instead expects Welcome and no confirmation.
 */
package com.alletia.gdp.cart

import android.content.Intent
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.activities.BasketActivity
import com.alletia.gdp.activities.WelcomeActivity
import com.alletia.gdp.activities.products.ProductDetailActivity
import com.alletia.gdp.activities.products.ProductSearchActivity
import com.alletia.gdp.logOut
import com.alletia.gdp.opened
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job: add a product to the cart from the detail's purchase buttons and from a search card. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class AddToCartTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	/**
	 * Builds an explicit intent for cls with a single string extra, which holds the product id or
	 * the search query.
	 */
	private fun <A : android.app.Activity> launch(cls: Class<A>, extra: String, value: String): ActivityScenario<A> =
		ActivityScenario.launch(Intent(ApplicationProvider.getApplicationContext(), cls).putExtra(extra, value))

	/**
	 * Waits up to 15 seconds for any node with exactly this text; the unmerged tree lets text
	 * inside merged cards count.
	 */
	private fun waitText(text: String) =
		rule.waitUntil(15_000) { rule.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

	@Test
	fun detailStepperAddsTheChosenQuantityAndShowCartOpensTheBasket() {
		logInWithFreshCart()
		val scenario = launch(ProductDetailActivity::class.java, "productId", "100.01")
		waitText("Add to cart")

		// The first + steps the quantity once before adding, which gives the 2.0 checked below.
		rule.onAllNodesWithText("+")[0].performScrollTo().performClick()
		rule.onAllNodesWithText("Add to cart")[0].performScrollTo().performClick()

		waitText("Product added to the cart")
		assertEquals(2.0, cartQty("100.01"))
		// The badge counts lines, not units: two units of one product still show 1.
		rule.onNode(hasContentDescription("Cart") and hasText("1")).assertExists()

		rule.onNodeWithText("View cart").performClick()
		rule.opened(scenario, BasketActivity::class.java)
	}

	@Test
	fun searchCardAddsOneLineAndShowsTheProduct() {
		logInWithFreshCart()
		launch(ProductSearchActivity::class.java, "query", "111.05")
		waitText("Add to cart")

		rule.onAllNodesWithText("Add to cart")[0].performClick()

		waitText("Product added to the cart")
		assertEquals(1.0, cartQty("111.05"))
		// Once the product is added, two nodes carry its name, which shows the product is
		// displayed after the add.
		rule.onAllNodesWithText("HOT CUPS 8 OZ 240 ML WHITE CARDBOARD (1000 UNID.)", useUnmergedTree = true).fetchSemanticsNodes()
			.let { assertEquals(2, it.size) }
		rule.onNode(hasContentDescription("Cart") and hasText("1")).assertExists()
	}

	@Test
	fun loggedOutAddOpensWelcomeAndAddsNothing() {
		// With no session, the add must not reach the cart.
		logOut()
		val scenario = launch(ProductSearchActivity::class.java, "query", "111.05")
		waitText("Add to cart")

		rule.onAllNodesWithText("Add to cart")[0].performClick()

		rule.opened(scenario, WelcomeActivity::class.java)
		// The nodes are counted, so a missing confirmation gives 0 straight away instead of a
		// wait.
		assertEquals(0, rule.onAllNodesWithText("Product added to the cart", useUnmergedTree = true).fetchSemanticsNodes().size)
	}
}
