/*
 * Runs the Bluetooth, location and wake-lock extensions on Robolectric's device shadows. Bluetooth
 * callbacks are driven by sending the adapter's state broadcast and then idling the main looper.
 * Geocoding goes through OneStreetGeocoder, which @Config installs as Geocoder's implementation,
 * and waitFor covers the asynchronous lookups. The wake lock's flags are read by reflection.
 */
package com.alletia.skotlinextensions

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.LocationManager
import android.os.PowerManager
import com.alletia.gdp.waitFor
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.util.ReflectionHelpers
import java.util.Locale

/** The device's geocoder: it knows one street. */
@Implements(Geocoder::class)
class OneStreetGeocoder {
	/**
	 * Only "Main St 1" resolves, to a single Address; any other name yields an empty list.
	 */
	@Implementation
	fun getFromLocationName(name: String, maxResults: Int): List<Address> =
		if (name != "Main St 1") emptyList() else listOf(Address(Locale.UK).apply { latitude = 41.39; longitude = 2.17 })
}

/** BluetoothExtensions, LocationExtensions and WakelockExtensions, with Robolectric's shadows as the device. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [OneStreetGeocoder::class])
class DeviceExtensionsTest {
	@Test
	fun turnsBluetoothOnAndOffAndReportsWhenDone() {
		@Suppress("DEPRECATION") val adapter = BluetoothAdapter.getDefaultAdapter()
		// the adapter's state broadcast, sent as the device would
		fun broadcast(state: Int) {
			appContext.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
			idleMain()
		}
		shadowOf(adapter).setEnabled(false)
		var on = 0
		// The adapter turns on at once, but the callback waits for STATE_ON. TURNING_ON leaves the
		// count at 0, and a second STATE_ON does not count again.
		appContext.enableBluetooth { on++ }
		assertTrue(adapter.isEnabled)
		broadcast(BluetoothAdapter.STATE_TURNING_ON)
		assertEquals(0, on)
		broadcast(BluetoothAdapter.STATE_ON)
		broadcast(BluetoothAdapter.STATE_ON)
		assertEquals(1, on)
		// When the adapter is already on, the callback runs at once without any broadcast.
		appContext.enableBluetooth { on++ }
		assertEquals(2, on)

		var off = 0
		appContext.disableBluetooth { off++ }
		assertFalse(adapter.isEnabled)
		broadcast(BluetoothAdapter.STATE_OFF)
		assertEquals(1, off)
	}

	@Test
	fun readsProvidersAndGeocodesAddresses() {
		val locations = shadowOf(appContext.getSystemService(LocationManager::class.java))
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
		assertFalse(appContext.isGPSEnabled())
		// isLocationEnabled accepts the network provider on its own.
		assertTrue(appContext.isLocationEnabled())
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
		assertTrue(appContext.isGPSEnabled())

		val found = mutableListOf<Address?>()
		// Both lookups report back, the unknown name with null, so the wait is for two results.
		appContext.getCoordinates("Main St 1") { found += it }
		appContext.getCoordinates("Nowhere 0") { found += it }
		waitFor { found.size == 2 }
		assertEquals(41.39, found.filterNotNull().single().latitude, 1e-9)
		assertEquals(1, found.count { it == null })

		val pairs = mutableListOf<Pair<Any, Double>>()
		// Items pair with addresses by index. The address for "shop" finds nothing and is skipped,
		// so only "depot" is reported.
		appContext.getMultipleCoordinates(listOf("shop", "depot"), listOf("Nowhere 0", "Main St 1")) { item, address -> pairs += item to address.longitude }
		waitFor { pairs.isNotEmpty() }
		assertEquals(listOf<Pair<Any, Double>>("depot" to 2.17), pairs)
	}

	@Suppress("DEPRECATION")
	@Test
	fun newWakeLockIsAScreenLockThatWakesTheDevice() {
		val lock = appContext.newWakeLock(tag = "shop:scanner")
		val flags = ReflectionHelpers.getField<Int>(lock, "mFlags")
		// The lower 16 bits hold the lock level, which must be one of the screen levels; the
		// higher bits hold the flags.
		assertTrue(flags and 0xffff in listOf(PowerManager.SCREEN_DIM_WAKE_LOCK, PowerManager.SCREEN_BRIGHT_WAKE_LOCK, PowerManager.FULL_WAKE_LOCK))
		assertTrue(flags and PowerManager.ACQUIRE_CAUSES_WAKEUP != 0)
		assertFalse(flags and PowerManager.ON_AFTER_RELEASE != 0)

		lock.acquire()
		assertSame(lock, ShadowPowerManager.getLatestWakeLock())
		assertTrue(lock.isHeld)
		lock.release()
		assertFalse(lock.isHeld)
	}
}
