/*
 * Walks the registration form from Welcome to a logged-in profile. fillForm types every field,
 * checks the live minimum-length hint on the password and picks a country. pickCountry runs the
 * country picker for real and hands its result back to RegisterActivity by hand, because
 * Robolectric only records a startActivityForResult call. The first test also checks that a
 * cancelled pick keeps the earlier country, then accepts the terms, creates the account and reads
 * the stored profile to confirm the join and the log-in. The second test submits an empty form,
 * then a full one without the terms, and expects two validation dialogs.
 */
package com.alletia.gdp.account

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.activities.CountrySelectActivity
import com.alletia.gdp.activities.RegisterActivity
import com.alletia.gdp.activities.WelcomeActivity
import com.alletia.gdp.cart.PHONE
import com.alletia.gdp.logOut
import com.alletia.gdp.objects.GdpPreferences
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

/** Job: Welcome's register button → the form, the country picker's result, the terms, ws_join then the log-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class RegisterTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Before
	fun start() = logOut()

	/**
	 * The password hint shows while the password is shorter than 8 characters and goes away at 8.
	 */
	private val minLength = "At least 8 characters"

	/** Taps the country field; the picker it starts for a result is run and its answer (or a cancel) handed back. */
	private fun pickCountry(register: ActivityScenario<RegisterActivity>, name: String?) {
		rule.onNode(field("Country")).performScrollTo().performClick()
		// Robolectric keeps one list of started-for-result intents for all screens: the picker's is the last.
		var request: Intent? = null
		rule.until {
			// Drains every pending for-result intent on each poll, so request ends up holding the
			// newest one; the loop stops when nextStartedActivityForResult returns null.
			register.onActivity { while (true) request = shadowOf(it).nextStartedActivityForResult?.intent ?: break }
			// Keeps polling until that newest intent targets CountrySelectActivity, in case the
			// tap has not started it yet.
			request?.component?.className == CountrySelectActivity::class.java.name
		}
		val intent = request!!
		if (name == null) {
			// A cancel is delivered without running the picker: RESULT_CANCELED with no data.
			register.onActivity { shadowOf(it).receiveResult(intent, Activity.RESULT_CANCELED, null) }
			return
		}
		// The picker is launched from the very intent RegisterActivity sent, so any extras it
		// added reach the picker.
		val picker = ActivityScenario.launchActivityForResult<CountrySelectActivity>(intent)
		rule.shows(name)
		rule.onNodeWithText(name).performClick()
		// getResult waits until the tapped row has finished the picker; only then does close
		// release it.
		val result = picker.result
		picker.close()
		// receiveResult calls RegisterActivity's onActivityResult with the original request
		// intent, just as a real return would.
		register.onActivity { shadowOf(it).receiveResult(intent, result.resultCode, result.resultData) }
	}

	private fun fillForm(register: ActivityScenario<RegisterActivity>) {
		rule.type("Email", "new@shop.example")
		rule.type("First name", "Nora")
		rule.type("Last name", "Vidal")
		// "secret7" has 7 characters, so the hint must show; "secret78" has 8, and until waits for
		// the hint to go away.
		rule.type("Password", "secret7")
		rule.onNodeWithText(minLength).assertExists()
		rule.type("Password", "secret78")
		rule.until { rule.onAllNodesWithText(minLength).fetchSemanticsNodes().isEmpty() }
		pickCountry(register, "Portugal")
		// The field now showing the picked name proves that the handed-back result was applied.
		rule.onNode(field("Country") and hasText("Portugal")).assertExists()
	}

	@Test
	fun welcomeOpensTheFormAndCreateRegistersAndLogsIn() {
		launch(WelcomeActivity::class.java).use { welcome ->
			rule.onNodeWithText("Create account").performClick()
			rule.opened(welcome, RegisterActivity::class.java)
		}
		launch(RegisterActivity::class.java).use { register ->
			fillForm(register)
			// A cancelled second pick keeps the country chosen.
			pickCountry(register, null)
			rule.onNode(field("Country") and hasText("Portugal")).assertExists()

			// The only toggleable node on the form is the terms checkbox.
			rule.onNode(isToggleable()).performScrollTo().performClick()
			rule.onNodeWithText("Create account").performScrollTo().performClick()
			rule.until { activityOf(register).isFinishing }
		}
		val profile = GdpPreferences.currentProfile!!
		assertEquals("new@shop.example" to "Nora", profile.email to profile.firstName)
		// The picked "Portugal" is stored as the region code PT.
		assertEquals("PT", profile.countryRegionId)
	}

	@Test
	fun missingFieldsAreListedAndUncheckedTermsAreRefused() {
		launch(RegisterActivity::class.java).use { register ->
			rule.onNodeWithText("Create account").performScrollTo().performClick()
			val (dialog, message) = rule.gdpDialog()
			// Every required label is listed in form order, one per line, after a blank line.
			assertEquals("Required fields:\n\nEmail\nFirst name\nLast name\nPassword\nCountry\n", message)
			dialog.pressButton()

			fillForm(register)
			rule.onNodeWithText("Create account").performScrollTo().performClick()
			// A full form without the terms accepted is refused, and no session is created.
			assertEquals("You must accept the privacy policy to continue.", rule.gdpDialog().second)
			assertTrue(!GdpPreferences.isLoggedIn())
		}
	}
}
