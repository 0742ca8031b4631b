package com.alletia.gdp

import android.os.Looper
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.objects.GdpPreferences
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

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
