package com.alletia.gdp

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.objects.GdpPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.atomic.AtomicBoolean

/** Seeded account of the stand-in (stubs/shop-server/seed.json). */
const val DEMO_EMAIL = "demo@shop.example"
const val DEMO_PASSWORD = "demo1234"

/** Runs the main looper until [condition] holds: the app's calls answer on background threads, then post to main. */
fun waitFor(timeoutMs: Long = 15_000, condition: () -> Boolean) {
	val end = System.currentTimeMillis() + timeoutMs
	while (!condition()) {
		assertTrue("timed out waiting", System.currentTimeMillis() < end)
		shadowOf(Looper.getMainLooper()).idle()
		Thread.sleep(10)
	}
}

/**
 * Runs the main looper (the stand-in's answers are posted there) and the compose clock (recompositions, the
 * screens' delays) until [condition] holds. Compose's own waitUntil steps only its clock, and under Robolectric the
 * main looper runs only when the test runs it: a wait on a state written by a server's answer uses this.
 */
fun ComposeTestRule.until(condition: () -> Boolean) = waitFor { mainClock.advanceTimeByFrame(); condition() }

/** The dialog on screen, once one shows. */
fun ComposeTestRule.dialog(): Dialog {
	until { ShadowDialog.getLatestDialog()?.isShowing == true }
	return ShadowDialog.getLatestDialog()
}

/** The intent [scenario]'s screen started last (Robolectric records it instead of starting it), once a tap started one. */
fun <A : Activity> ComposeTestRule.startedBy(scenario: ActivityScenario<A>): Intent {
	var intent: Intent? = null
	until { scenario.onActivity { intent = shadowOf(it).nextStartedActivity }; intent != null }
	return intent!!
}

/** The activity [scenario]'s screen started, once it did, checked to be [target]. */
fun <A : Activity> ComposeTestRule.opened(scenario: ActivityScenario<A>, target: Class<out Activity>): Intent =
	startedBy(scenario).also { assertEquals(target.name, it.component?.className) }

/**
 * The app's objects outlive a test in the same JVM: each test that needs a user logs in through the app's own
 * Datamanager.login (ws_login, then ws_get_profile_info stores the profile), and one that needs none logs out.
 */
fun logIn(email: String = DEMO_EMAIL, password: String = DEMO_PASSWORD) {
	var result: Boolean? = null
	Datamanager.login(email, password) { ok, _ -> result = ok }
	waitFor { result != null && GdpPreferences.isLoggedIn() }
}

fun logOut() {
	GdpPreferences.currentProfile = null
}

/**
 * Applies global snapshot writes from a plain main-looper Handler while a test runs. Compose's own applier
 * (GlobalSnapshotManager, on AndroidUiDispatcher.Main, started once per JVM) stops for good under Robolectric once a
 * test ends with a write still waiting for it (Robolectric clears the main looper's queue between tests): every later
 * test then had state written outside composition (view models, preferences, server answers) left unapplied, so no
 * dialog showed, or Compose never went idle ("Compose did not get idle" after 60 s). Every class that drives the
 * app's Compose screens installs it (`@get:Rule val applier = ApplySnapshotWrites()`). Its applies, like the server's
 * answers, wait on the main looper: a wait for them runs it (until, waitFor, or a check that fetches nodes).
 */
class ApplySnapshotWrites : TestWatcher() {
	private var handle: ObserverHandle? = null

	override fun starting(description: Description) {
		val main = Handler(Looper.getMainLooper())
		val posted = AtomicBoolean(false)
		handle = Snapshot.registerGlobalWriteObserver {
			if (posted.compareAndSet(false, true)) main.post { posted.set(false); Snapshot.sendApplyNotifications() }
		}
	}

	override fun finished(description: Description) {
		handle?.dispose()
	}
}
