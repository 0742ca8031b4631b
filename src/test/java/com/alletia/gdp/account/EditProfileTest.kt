/*
 * Robolectric tests that drive the profile screen and the edit-profile form against the shop
 * server that StandInListener starts for the run. Each test first logs in through the app's own
 * login, so the stored profile is the seeded account's. The server restarts from its seed before
 * each test, so a save in one test does not leak into the next. Screens are started with launch(),
 * not by the rule, which is why the rule is an empty one and ApplySnapshotWrites must also be
 * installed.
 */
package com.alletia.gdp.account

import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.Lifecycle
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.activities.EditProfileActivity
import com.alletia.gdp.activities.ProfileActivity
import com.alletia.gdp.cart.PHONE
import com.alletia.gdp.dialog
import com.alletia.gdp.logIn
import com.alletia.gdp.objects.GdpPreferences
import com.alletia.gdp.opened
import com.alletia.gdp.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job: the profile's "my details" opens the form filled from the stored profile; save → ws_update_user. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = PHONE)
class EditProfileTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Before
	fun start() = logIn()

	/**
	 * Each field label paired with the value expected from the seeded profile; the form check
	 * matches label and text together, so a value shown under the wrong label fails.
	 */
	private val filled = listOf("First name" to "Demo", "Last name" to "Customer", "Company" to "Demo Catering SL",
		"Tax ID (NIF/CIF)" to "B00000000", "Phone" to "+34 600 000 000", "Email" to "demo@shop.example")

	/**
	 * The Save button is scrolled into view before the click, since a click on a node off screen
	 * does nothing.
	 */
	private fun save() = rule.onNodeWithText("Save").performScrollTo().performClick()

	@Test
	fun myDetailsOpensTheFilledFormAndSaveUpdatesTheProfile() {
		launch(ProfileActivity::class.java).use { profile ->
			rule.shows("Hello, Demo")
			rule.onNodeWithContentDescription("My details").performClick()
			// Robolectric only records the intent, so the edit screen is launched by hand below;
			// CREATED stops the profile as if it were covered, so that RESUMED later runs its
			// resume step again.
			rule.opened(profile, EditProfileActivity::class.java)
			profile.moveToState(Lifecycle.State.CREATED)

			launch(EditProfileActivity::class.java).use { edit ->
				for ((hint, value) in filled) rule.onNode(field(hint) and hasText(value)).assertExists()
				rule.type("First name", "Dora")
				rule.type("Company", "Dora Catering SL")
				save()
				// The update answers on a background thread and posts to main; until runs the
				// looper until the screen finishes, which is the sign the save went through.
				rule.until { activityOf(edit).isFinishing }
			}
			// Back on the profile (ws_get_profile_info on resume), the stored profile follows.
			profile.moveToState(Lifecycle.State.RESUMED)
			rule.shows("Hello, Dora")
			assertEquals("Dora Catering SL", GdpPreferences.currentProfile?.company)
		}
	}

	@Test
	fun anEmptyFieldIsRefusedAndTypedValuesSurviveTheDialog() {
		launch(EditProfileActivity::class.java).use { edit ->
			rule.type("First name", "Dora")
			// A phone made of a single space is enough to be refused, as the dialog checked below
			// shows.
			rule.type("Phone", " ")
			save()
			// This refusal is an AppCompat AlertDialog, not the GdpAlertDialog that gdpDialog
			// reads, so its text comes from android.R.id.message.
			val dialog = rule.dialog() as AlertDialog
			assertEquals("All fields are required", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
			rule.onNode(field("First name") and hasText("Dora")).assertExists()
			// The refused form stays open and the stored profile keeps its seeded first name:
			// nothing was sent.
			assertFalse(activityOf(edit).isFinishing)
			assertEquals("Demo", GdpPreferences.currentProfile?.firstName)
		}
	}
}
