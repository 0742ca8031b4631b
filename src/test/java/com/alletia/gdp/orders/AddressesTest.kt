/*
 * Drives the profile address screens against the shop server, logged in before each test. Helpers
 * open the address list through the profile and read the server's stored addresses directly via
 * ws_get_profile_info. Others advance both the main looper and the Compose clock past the postcode
 * pause, and answer the country and town pickers with JSON result extras. Each test checks both
 * the screen's text and the server's own record.
 */
package com.alletia.gdp.orders

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.DEMO_EMAIL
import com.alletia.gdp.activities.CitySelectActivity
import com.alletia.gdp.activities.CountrySelectActivity
import com.alletia.gdp.activities.addresses.AddAddressActivity
import com.alletia.gdp.activities.addresses.AddressesActivity
import com.alletia.gdp.logIn
import com.alletia.gdp.opened
import com.alletia.gdp.startedBy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job: the profile's addresses (AddressesActivity): the list, deleting one, adding one (AddAddressActivity). */
@RunWith(RobolectricTestRunner::class)
class AddressesTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Before
	fun setUp() = logIn()

	/**
	 * Returns the raw JSON text, so the tests search it with contains or a regex rather than
	 * parsing it.
	 */
	private fun profileAddresses() = callStandIn("ws_get_profile_info", """{"email":"$DEMO_EMAIL"}""")

	/**
	 * Waits for an address of the seeded profile, so callers start from a loaded list.
	 */
	private fun openAddresses() =
		rule.followProfileLink(rule.openProfile(), "My addresses", AddressesActivity::class.java).also { rule.waitText("Calle Mayor 1", substring = true) }

	/** The zip's town lookup waits for typing to stop (250 ms on the main looper); Compose's clock keeps pace. */
	private fun typingStops() {
		// 300 ms clears the 250 ms pause with 50 ms to spare, and both clocks move so neither
		// falls behind the other.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
		rule.mainClock.advanceTimeBy(300)
	}

	/** Hands [data] back to the picker [request] the screen started, as the picker's OK does. */
	private fun <A : Activity> ActivityScenario<A>.answer(request: Intent, data: Intent) =
		onActivity { shadowOf(it).receiveResult(request, Activity.RESULT_OK, data) }

	@Test
	fun deletingAnAddressRemovesItAndTheListReloads() {
		// A delivery-only address, saved on another device (billing addresses carry no delete button)
		callStandIn("ws_add_address", """{"email":"$DEMO_EMAIL","name":"Back door","countryRegionId":"ES","zipCode":"08001",
			|"city":"BARCELONA","street":"Carrer Nou 5","isInvoice":false,"isDelivery":true}""".trimMargin())
		openAddresses()
		rule.waitText("Back door")
		rule.scrollAndClick(rule.onNodeWithContentDescription("Delete Back door"))
		// The deleted row gone and the remaining address shown together mean the list has
		// reloaded, not merely emptied.
		rule.waitOn { rule.onAllNodesWithText("Back door", useUnmergedTree = true).fetchSemanticsNodes().isEmpty() &&
				rule.onAllNodesWithText("Demo Catering SL", useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
		// Also checked on the server, so a screen that only hid the row would fail.
		assertFalse(profileAddresses().contains("Back door"))
		// The row left after the reload still offers no delete button.
		assertTrue(rule.onAllNodesWithContentDescription("Delete Demo Catering SL").fetchSemanticsNodes().isEmpty())
	}

	@Test
	fun aNewAddressWithCountryZipLookupAndCityPickerIsSavedAsBillingAndDelivery() {
		val addresses = openAddresses()
		rule.scrollAndClick(rule.onNodeWithText("Add address"))
		// startedBy reports the intent without running it; the test launches it itself after
		// closing the list.
		val intent = rule.startedBy(addresses)
		assertEquals(AddAddressActivity::class.java.name, intent.component?.className)
		addresses.close()

		val form = ActivityScenario.launch<AddAddressActivity>(intent)
		rule.waitText("Andorra") // the first country of ws_get_addressCountryRegion until one is picked
		// Field order on the form, as the indices below use it: 0 name, 1 street, 2 postcode, 3
		// town, 4 country.
		val fields = rule.onAllNodes(hasSetTextAction())
		fields[0].performTextInput("Kitchen")
		fields[1].performTextInput("Carrer Major 3")
		fields[4].performClick()
		var picker = rule.opened(form, CountrySelectActivity::class.java)
		// The picker answers with the country as a JSON string under "country", and the form then
		// shows its name.
		form.answer(picker, Intent().putExtra("country", """{"recId":1001,"countryRegionId":"ES","name":"Spain","isoCode":"ES"}"""))
		rule.waitText("Spain")

		fields[2].performTextInput("28001") // one town: looked up (ws_get_city_from_zipcode) after typing stops
		typingStops()
		rule.waitText("MADRID")
		fields[2].performTextReplacement("08339") // two towns: the user picks one
		typingStops()
		// With two towns for the new postcode, the earlier single town is cleared and nothing is
		// filled in, so the user must pick one.
		rule.waitOn { rule.onAllNodesWithText("MADRID", useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
		fields[3].performClick()
		picker = rule.opened(form, CitySelectActivity::class.java)
		// The town picker receives the chosen country and the typed postcode as extras.
		assertEquals("ES", picker.getStringExtra("countryRegionId"))
		assertEquals("08339", picker.getStringExtra("zipcode"))
		form.answer(picker, Intent().putExtra("city", """{"city":"CABRILS"}"""))
		rule.waitText("CABRILS")

		rule.scrollAndClick(rule.onNodeWithText("Save address"))
		var closed = false
		// closed is refreshed on every poll through onActivity, since no reference to the Activity
		// is kept here.
		rule.waitOn { form.onActivity { closed = it.isFinishing }; closed } // ws_add_address, then the form closes
		// Picks the flat JSON object holding the new name; [^{}] keeps the match inside a single
		// address object.
		val saved = Regex("""\{[^{}]*"name":"Kitchen"[^{}]*}""").find(profileAddresses())!!.value
		for (part in listOf(""""isInvoice":true""", """"isDelivery":true""", """"street":"Carrer Major 3"""", """"zipCode":"08339"""",
				""""city":"CABRILS"""", """"countryRegionId":"ES"""")) assertTrue(saved, saved.contains(part))

		ActivityScenario.launch<AddressesActivity>(Intent(ApplicationProvider.getApplicationContext(), AddressesActivity::class.java))
		rule.waitText("Kitchen") // back on the list, which reloads the profile when it shows again
	}

	@Test
	fun savingWithAnEmptyFieldAsksForEveryFieldAndSendsNothing() {
		val form = ActivityScenario.launch<AddAddressActivity>(Intent(ApplicationProvider.getApplicationContext(), AddAddressActivity::class.java))
		rule.waitText("Andorra")
		rule.onAllNodes(hasSetTextAction())[0].performTextInput("Kitchen")
		rule.scrollAndClick(rule.onNodeWithText("Save address"))
		// The validation message comes as a dialog and is polled, since it appears after the click
		// is handled.
		rule.waitOn { shownDialog() != null }
		assertEquals("All fields are required", shownDialog()!!.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
		// Nothing reached the server: the profile has no address with the typed name.
		assertFalse(profileAddresses().contains("Kitchen"))
		// RESUMED shows the form stayed open for the user to complete.
		assertEquals(androidx.lifecycle.Lifecycle.State.RESUMED, form.state)
	}
}
