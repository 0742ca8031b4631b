/*
 * Checks that logging out from the profile screen needs a confirmation and then forgets the stored
 * profile. The Before hook logs in, so ProfileActivity opens with a profile to greet. The test
 * first cancels the dialog to show that nothing changes, then confirms it and waits for the screen
 * to finish. Afterwards a fresh MainActivity shows that the toolbar is back in its logged-out
 * state.
 */
package com.alletia.gdp.account

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.MainActivity
import com.alletia.gdp.activities.ProfileActivity
import com.alletia.gdp.activities.WelcomeActivity
import com.alletia.gdp.dialog
import com.alletia.gdp.logIn
import com.alletia.gdp.objects.GdpPreferences
import com.alletia.gdp.opened
import com.alletia.gdp.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job: the profile's logout icon, confirmed, forgets the profile; the profile closes and the toolbar is logged out. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Before
	fun start() = logIn()

	@Test
	fun confirmedLogoutClearsTheProfileClosesTheScreenAndTheToolbarShowsLoggedOut() {
		launch(ProfileActivity::class.java).use { profile ->
			rule.shows("Hello, Demo")
			// The logout icon: the one button with neither text nor description.
			val logout = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and
				// Relies on the logout icon being the only Button-role node with neither Text nor
				// ContentDescription; a second such button would make onNode fail on more than one
				// match.
				SemanticsMatcher("no text") { SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config }
			rule.onNode(logout).performClick()
			val confirm = rule.dialog() as AlertDialog
			// The negative button must cancel: the screen stays open and the profile is still
			// stored.
			confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
			assertFalse(activityOf(profile).isFinishing)
			assertEquals("Demo", GdpPreferences.currentProfile?.firstName)

			// A second tap opens a new confirmation, and its positive button performs the logout.
			rule.onNode(logout).performClick()
			(rule.dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
			rule.until { activityOf(profile).isFinishing }
		}
		// Read after the scenario has closed, so the cleared state comes from GdpPreferences and
		// not from the screen.
		assertNull(GdpPreferences.currentProfile)
		assertFalse(GdpPreferences.isLoggedIn())

		// The home's toolbar: the language button is back and the profile icon leads to Welcome.
		ActivityScenario.launch(MainActivity::class.java).use { home ->
			rule.shows("EN")
			// The "EN" language button and a Home icon that leads to Welcome are both signs of the
			// logged-out toolbar.
			rule.onNodeWithContentDescription("Home").performClick()
			rule.opened(home, WelcomeActivity::class.java)
		}
	}
}
