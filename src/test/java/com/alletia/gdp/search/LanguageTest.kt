/*
 * Drives the language picker of the logged-out main screen and checks that both the on-screen
 * texts and later Datamanager requests follow the chosen language. Every test starts logged out
 * with English forced, and teardown forces English again and restores the default locale.
 */
package com.alletia.gdp.search

import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.MainActivity
import com.alletia.gdp.R
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.logOut
import com.alletia.gdp.objects.GdpPreferences
import com.alletia.gdp.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

/** The language button of the logged-out Main. */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	/**
	 * Read when the test instance is built, before any test runs, so back() can undo whatever
	 * locale a test leaves behind.
	 */
	private val deviceLocale = Locale.getDefault()

	@Before
	fun start() {
		logOut()
		GdpPreferences.forcedLang = "en"
	}

	@After
	fun back() {
		GdpPreferences.forcedLang = "en"
		Locale.setDefault(deviceLocale)
	}

	@Test
	fun chosenLanguageChangesTheScreenTextsAndTheNextRequests() {
		launch(MainActivity::class.java)
		rule.waitText(str(R.string.home_placeholder_search))
		rule.onNodeWithText("EN").performClick()

		val dialog = ShadowDialog.getLatestDialog() as AlertDialog
		val names = ApplicationProvider.getApplicationContext<android.content.Context>().resources.getStringArray(R.array.languages_names)
		// The item is found by its display name in languages_names, so the test does not depend on
		// the order of that array.
		dialog.listView.performItemClick(null, names.indexOf("Español"), 0)

		rule.waitText("ES")
		rule.waitText("Buscar productos")
		assertEquals("es", GdpPreferences.forcedLang)

		var terms: String? = null
		// A null answer becomes "failed" so the wait below ends and the assertion message shows
		// it; otherwise the terms URL must end with the chosen lang parameter.
		Datamanager.getSalesTerms { terms = it ?: "failed" }
		waitFor { terms != null }
		assertTrue(terms!!, terms!!.endsWith("lang=es"))
	}
}
