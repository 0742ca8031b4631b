package com.alletia.gdp

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.snapshots.ObserverHandle
import androidx.compose.runtime.snapshots.Snapshot
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.objects.GdpPreferences
import org.junit.Assert.assertTrue
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.robolectric.Shadows.shadowOf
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
 * app's Compose screens installs it (`@get:Rule val applier = ApplySnapshotWrites()`).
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
