/*
 * Shared helpers for the search tests: resource strings and explicit activity launches through the
 * application context, and Compose waits that poll up to 15 seconds for a text or content
 * description in the unmerged semantics tree.
 */
package com.alletia.gdp.search

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alletia.gdp.objects.GdpApplication
import com.alletia.gdp.objects.GdpPreferences

fun str(id: Int, vararg args: Any): String = ApplicationProvider.getApplicationContext<android.content.Context>().getString(id, *args)

/**
 * Only String extras are put, so screens that read other extra types cannot be set up this way.
 */
fun <A : Activity> launch(cls: Class<A>, vararg extras: Pair<String, String>): ActivityScenario<A> =
	ActivityScenario.launch(Intent(ApplicationProvider.getApplicationContext(), cls).apply { extras.forEach { putExtra(it.first, it.second) } })

/**
 * The unmerged tree is searched so text inside a merged parent is still found; waitUntil throws if
 * nothing matches within 15 s.
 */
fun ComposeTestRule.waitText(text: String, substring: Boolean = false) =
	waitUntil(15_000) { onAllNodesWithText(text, substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitDescription(text: String) =
	waitUntil(15_000) { onAllNodesWithContentDescription(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

/** A known start for the search and scan tests: logged out, empty search history, camera not declined in the app. */
fun resetSearchState() {
	com.alletia.gdp.logOut()
	// Copied with toList before removing, so the history list is not changed while it is iterated.
	GdpPreferences.mutableSearchHistory.value.toList().forEach { GdpPreferences.removeFromSearchHistory(it) }
	GdpApplication.cameraBlocked = false
}
