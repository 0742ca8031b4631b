/*
 * Tests password recovery, from the link on Login to the server's answer. send types an address
 * and taps Send, and the reply is read with gdpDialog and compared word for word. A known address
 * gets a confirmation that cannot be cancelled, and its button finishes the screen. An unknown
 * address gets an error that leaves the screen open, so the address can be typed again.
 */
package com.alletia.gdp.account

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.DEMO_EMAIL
import com.alletia.gdp.activities.LoginActivity
import com.alletia.gdp.activities.RecoverPasswordActivity
import com.alletia.gdp.logOut
import com.alletia.gdp.opened
import com.alletia.gdp.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job: Login's link opens password recovery; ws_password_recovery's message, then back. */
@RunWith(RobolectricTestRunner::class)
class RecoverPasswordTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Before
	fun start() = logOut()

	/**
	 * Used by both tests, so the field label and the button text are set in one place.
	 */
	private fun send(email: String) {
		rule.type("Email", email)
		rule.onNodeWithText("Send").performClick()
	}

	@Test
	fun linkOnLoginOpensRecoveryAndTheMessageLeadsBack() {
		launch(LoginActivity::class.java).use { login ->
			rule.onNodeWithText("Forgot your password?").performClick()
			rule.opened(login, RecoverPasswordActivity::class.java)
		}
		launch(RecoverPasswordActivity::class.java).use { screen ->
			send(DEMO_EMAIL)
			val (dialog, message) = rule.gdpDialog()
			assertEquals("We have sent an e-mail to $DEMO_EMAIL with the steps to set a new password", message)
			// Because the dialog cannot be cancelled, back or an outside tap cannot skip the
			// confirmation that leads off the screen.
			assertFalse(shadowOf(dialog).isCancelable)
			dialog.pressButton()
			rule.until { activityOf(screen).isFinishing }
		}
	}

	@Test
	fun unknownEmailShowsTheErrorAndStays() {
		launch(RecoverPasswordActivity::class.java).use { screen ->
			send("nobody@shop.example")
			val (dialog, message) = rule.gdpDialog()
			assertEquals("There is no account with the e-mail nobody@shop.example", message)
			dialog.pressButton()
			// After the error, the screen stays open for another try.
			assertFalse(activityOf(screen).isFinishing)
		}
	}
}
