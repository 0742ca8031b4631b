/*
 * Tests the library's helper objects in HostActivity or KeyboardHostActivity:
 * NotificationDrawable's badge text, SwipeDetector's swipes versus taps, the order of
 * SKeyboardActivity's hooks, LocationFinder's permission, one-shot, live, disabled-GPS and network
 * flows on the shadow LocationManager, and MediaModel with the image cache helpers. Gestures come
 * from drag(), keyboard changes from setImeShown() and location fixes from the shadow's
 * simulateLocation. Each is followed by idle() so posted callbacks run.
 */
package com.alletia.sbaseobjects

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Paint
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.EditText
import com.alletia.sbaseobjects.listeners.SwipeGestureListener
import com.alletia.sbaseobjects.objects.NotificationDrawable
import com.alletia.sbaseobjects.objects.SwipeDetector
import com.alletia.sbaseobjects.tools.LocationFinder
import com.alletia.sbaseobjects.tools.pickerImatges.MediaModel
import com.alletia.sbaseobjects.tools.pickerImatges.clearImageToolsCache
import com.alletia.sbaseobjects.tools.pickerImatges.imageToolsCacheFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ObjectsAndToolsTest {

	@Test
	fun notificationBadgeCount() {
		val a = host()
		val badge = NotificationDrawable(a, R.color.colorAccent).apply { setBounds(0, 0, 48, 48) }
		// Draws the badge on a Canvas subclass that records only text and circle calls, in order,
		// so the test sees what is drawn without pixels.
		fun drawn(count: Int): List<String> {
			val texts = mutableListOf<String>()
			badge.setCount(count)
			badge.draw(object : Canvas() {
				override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts += text }
				override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) { texts += "circle" }
			})
			return texts
		}
		// Up to 99 the count is drawn as is over two circles; 100 is capped as 99+, and 0 draws
		// nothing.
		assertEquals(listOf("circle", "circle", "99"), drawn(99))
		assertEquals(listOf("circle", "circle", "99+"), drawn(100))
		assertEquals(emptyList<String>(), drawn(0))
	}

	@Test
	fun swipeDetectorReportsSwipesAndLetsTapsThrough() {
		val a = host()
		val v = a.show(View(a), 1000, 1000)
		val swipes = mutableListOf<String>()
		var clicks = 0
		v.setOnClickListener { clicks++ }
		SwipeDetector(v, object : SwipeGestureListener() {
			override fun onSwipeLeft(): Boolean { swipes += "left"; return true }
			override fun onSwipeRight(): Boolean { swipes += "right"; return true }
		})
		// Each drag takes three 20 ms steps. Down at 900 and up at 200 moves 700 px left in 60 ms,
		// a left swipe. The second drag moves 700 px right. The third stays at 500, a tap that
		// reaches the click listener once.
		v.drag(500f, 900f, 600f, 300f, 200f)
		v.drag(500f, 100f, 400f, 700f, 800f)
		v.drag(500f, 500f, 500f)
		idle()
		assertEquals(listOf("left", "right"), swipes)
		assertEquals(1, clicks)
	}

	@Test
	fun keyboardActivityCallsTheChangedHookThenTheOpenOrClosedOne() {
		val a = Robolectric.buildActivity(KeyboardHostActivity::class.java).setup().get()
		a.setContentView(EditText(a))
		idle()
		// SKeyboardActivity binds the keyboard events on create: the first layout reports the keyboard closed.
		assertEquals(listOf("changed false", "closed"), a.hooks)
		// Showing the keyboard must bring the changed hook first, then open.
		a.setImeShown(true)
		assertEquals(listOf("changed false", "closed", "changed true", "open"), a.hooks)
	}

	/**
	 * Builds a fix stamped now on both clocks; only the provider and latitude vary between fixes.
	 */
	private fun fix(provider: String, lat: Double) = Location(provider).apply {
		latitude = lat; longitude = 2.17; accuracy = 5f
		time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
	}

	@Test
	fun locationFinder() {
		val a = host()
		val lm = a.getSystemService(LocationManager::class.java)!!
		val gps = shadowOf(lm)
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
		// A fix is simulated before the finder starts, so a last known location exists to deliver
		// on grant.
		gps.simulateLocation(fix(LocationManager.GPS_PROVIDER, 41.0))
		/** The device reports a fix, half a second after the last one. */
		fun deliver(provider: String, lat: Double) { idle(500); gps.simulateLocation(fix(provider, lat)); idle(100) }
		val got = mutableListOf<Double>()
		val finder = LocationFinder(a)

		// first use asks for the permission; once granted, the last fix comes, then live ones
		assertTrue(finder.getLocation(justOnce = true) { lat, _, _ -> got += lat })
		val request = shadowOf(a).lastRequestedPermission
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions.single())
		shadowOf(a.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
		a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
		assertEquals(listOf(41.0), got)
		deliver(LocationManager.GPS_PROVIDER, 42.0)
		deliver(LocationManager.GPS_PROVIDER, 43.0)
		// With justOnce the callback got the last fix, 41, and the first live one, 42, and nothing
		// more, so 43 is not recorded.
		assertEquals(listOf(41.0, 42.0), got)

		// a request while one is still listening is ignored; stop() ends it
		got.clear()
		assertTrue(finder.getLocation { lat, _, _ -> got += lat })
		assertFalse(finder.getLocation { lat, _, _ -> got += -lat })
		deliver(LocationManager.GPS_PROVIDER, 44.0)
		finder.stop()
		deliver(LocationManager.GPS_PROVIDER, 45.0)
		// The second request returned false and its negated callback never ran. The first request
		// got 43 as last fix and 44 live, and nothing after stop().
		assertEquals(listOf(43.0, 44.0), got)

		// with GPS off: the callback, or by default the location settings screen
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
		var off = 0
		// With GPS off getLocation returns false and runs onGpsDisabled once.
		assertFalse(finder.getLocation(onGpsDisabled = { off++ }) { _, _, _ -> })
		assertEquals(1, off)
		// Without such a callback, requireGps opens the location source settings screen.
		assertFalse(finder.listenForLocations(requireGps = true) { _, _, _ -> })
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).nextStartedActivity.action)

		// the network provider, listened to until stop(), even when asked twice
		got.clear()
		gps.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
		assertTrue(finder.listenForLocations(requireGps = false) { lat, _, _ -> got += lat })
		// The repeated call also returns true, yet 50 is recorded once, so only one listener is
		// active; after stop() 51 is not recorded.
		assertTrue(finder.listenForLocations(requireGps = false) { lat, _, _ -> got += lat })
		deliver(LocationManager.NETWORK_PROVIDER, 50.0)
		finder.stop()
		deliver(LocationManager.NETWORK_PROVIDER, 51.0)
		assertEquals(listOf(50.0), got)
	}

	@Test
	fun mediaModelAndImageCache() {
		val a = host()
		val url = "https://shop.example/img/1.png"
		val model = MediaModel(url, true)
		// Before any cache file exists the model has no cache, and actualUrl is the remote URL.
		assertFalse(model.hasCache(a))
		assertEquals(url, model.actualUrl)

		val cached = url.imageToolsCacheFile(a)!!.apply { writeText("png") }
		val other = "https://shop.example/img/2.png".imageToolsCacheFile(a)!!.apply { writeText("png") }
		// Mapping the cache file's own path gives the same file back.
		assertEquals(cached, cached.absolutePath.imageToolsCacheFile(a))
		assertTrue(model.hasCache(a))
		// Once the cache file exists, url and actualUrl both point at it, while originalUri keeps
		// the remote address.
		assertEquals(cached.absolutePath, model.url)
		assertEquals(cached.absolutePath, model.actualUrl)
		assertEquals(url, model.originalUri)

		// The listed paths are kept by the clear, so the first file is deleted and the other
		// stays.
		clearImageToolsCache(a, listOf(other.absolutePath))
		assertFalse(model.hasCache(a))
		assertTrue(other.exists())
	}
}
