/*
 * Logs in and opens the profile until its latest order and invoice show, then taps the profile's
 * "Order again" and checks that the basket opens. It then reads the cart from the server and
 * checks that each item of the repeated order is in it.
 */
package com.alletia.gdp.orders

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.activities.BasketActivity
import com.alletia.gdp.activities.ProfileActivity
import com.alletia.gdp.logIn
import com.alletia.gdp.opened
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job: repeating the last order from the profile (ProfileActivity / ProfileModel). */
@RunWith(RobolectricTestRunner::class)
class ProfileRepeatLastOrderTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Test
	fun theProfilesLastOrderGoesBackIntoTheCart() {
		logIn()
		val profile = rule.openProfile()
		rule.scrollAndClick(rule.onNodeWithText("Order again"))
		rule.opened(profile, BasketActivity::class.java)
		// Reading the cart from the server checks what was stored, not what the basket screen
		// shows.
		val cart = callStandIn("ws_get_cart", """{"email":"demo@shop.example","cartToken":""}""")
		for (itemId in listOf("102.20", "130.01", "100.02")) assertTrue(cart.contains(itemId))
	}
}
