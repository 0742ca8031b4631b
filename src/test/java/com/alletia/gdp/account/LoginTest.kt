/*
 * Drives the log-in path through the real activities under Robolectric: a logged-out user must be
 * sent from the home toolbar to Welcome, then from Welcome to Login, and a successful log-in must
 * finish Login and then Welcome. Robolectric only records a started activity, so each step checks
 * with opened that the previous screen asked for the next one, then launches that screen itself.
 * The Before hook logs out, so every test starts with no stored profile. The empty compose rule
 * attaches to whichever activity the current scenario brings up.
 */
package com.alletia.gdp.account

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.DEMO_EMAIL
import com.alletia.gdp.DEMO_PASSWORD
import com.alletia.gdp.MainActivity
import com.alletia.gdp.activities.LoginActivity
import com.alletia.gdp.activities.WelcomeActivity
import com.alletia.gdp.logOut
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

/** Job: the profile icon (or the cart) opens Welcome, its log-in button opens Login, a log-in closes both. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Before
	fun start() = logOut()

	/**
	 * Matches only a clickable node whose text is exactly "Log in", so a heading with the same
	 * words is not picked.
	 */
	private val loginButton = hasText("Log in") and hasClickAction()

	@Test
	fun profileIconOpensWelcomeAndALogInClosesLoginAndWelcome() {
		ActivityScenario.launch(MainActivity::class.java).use { home ->
			rule.onNodeWithContentDescription("Home").performClick()
			rule.opened(home, WelcomeActivity::class.java)
			rule.onNodeWithContentDescription("Cart").performClick()
			// Logged out, the cart icon also goes to Welcome instead of opening the cart.
			rule.opened(home, WelcomeActivity::class.java)
		}

		launch(WelcomeActivity::class.java).use { welcome ->
			rule.onNode(loginButton).performClick()
			rule.opened(welcome, LoginActivity::class.java)
			welcome.moveToState(Lifecycle.State.CREATED)  // covered by Login

			launch(LoginActivity::class.java).use { login ->
				rule.type("Email", DEMO_EMAIL)
				rule.type("Password", DEMO_PASSWORD)
				rule.onNode(loginButton).performClick()
				// Login finishing is the success signal; until keeps polling, so the check waits
				// for the log-in calls to complete instead of failing on the first frame.
				rule.until { activityOf(login).isFinishing }
			}
			// ws_login, then ws_get_profile_info stored the profile: that is being logged in.
			assertEquals("Demo", GdpPreferences.currentProfile?.firstName)

			// Back on Welcome, logged in, it closes too.
			welcome.moveToState(Lifecycle.State.RESUMED)
			// Welcome is resumed only after Login has stored the profile, and that resume is what
			// makes it finish.
			rule.until { activityOf(welcome).isFinishing }
		}
	}

	@Test
	fun wrongPasswordShowsTheServerMessageAndStays() {
		launch(LoginActivity::class.java).use { login ->
			rule.type("Email", DEMO_EMAIL)
			rule.type("Password", "wrong-pass")
			rule.onNode(loginButton).performClick()
			// gdpDialog gives the shown dialog and its message text, which must be the server's
			// wording.
			val (dialog, message) = rule.gdpDialog()
			assertEquals("Wrong e-mail or password", message)
			dialog.pressButton()
			// After the error is dismissed, Login stays open and no session has been stored.
			assertFalse(activityOf(login).isFinishing)
			assertFalse(GdpPreferences.isLoggedIn())
		}
	}
}
