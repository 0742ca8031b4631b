/*
 * Robolectric tests of the activity extensions for biometric sign-in, permission requests and
 * opening screens, run on HostActivity and on PermissionsActivity, which registers its two
 * permission listeners in onCreate. Biometric tests follow one order: show the prompt, idle the
 * main looper so the prompt session exists, drive Robolectric's prompt shadow, idle again so the
 * posted callback runs, then compare the events list, which holds the outcomes in order.
 * Permission tests answer each recorded request by hand, since Robolectric records requests
 * without answering them. Here launch gives the activity itself rather than a scenario.
 */
package com.alletia.skotlinextensions

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_STRONG
import android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
import android.os.Bundle
import android.os.Looper
import com.alletia.gdp.DEMO_EMAIL
import com.alletia.gdp.DEMO_PASSWORD
import com.alletia.tools.BiometricAuthType
import com.alletia.tools.BiometricAuthType.BIOMETRIC_AUTH
import com.alletia.tools.BiometricAuthType.BIOMETRIC_REGISTER
import com.alletia.tools.BiometricEncryptedSharedPreferences
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** A screen that asks for the camera and for location through registerForPermission(s), in onCreate. */
class PermissionsActivity : HostActivity() {
	/**
	 * Set in onCreate, so they can be read only after launch returns.
	 */
	lateinit var camera: PermissionContractListener
	lateinit var cameraAndLocation: PermissionContractListener

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		camera = registerForPermission(CAMERA)
		cameraAndLocation = registerForPermissions(listOf(CAMERA, ACCESS_FINE_LOCATION))
	}
}

/**
 * ActivityExtensions: biometric sign-in (BiometricEncryptedSharedPreferences on the fake key store; Robolectric's
 * biometric manager and prompt as the sensor), permissions through PermissionContractListener, opening a screen.
 */
@RunWith(RobolectricTestRunner::class)
class ActivityExtensionsTest {
	/**
	 * A getter, so each read extracts the shadow of the BiometricManager from the current app
	 * context.
	 */
	private val sensor: ShadowBiometricManager
		get() = Shadow.extract(appContext.getSystemService(android.hardware.biometrics.BiometricManager::class.java))

	@Before
	fun strongSensorAndNoStoredCredentials() {
		// The fake key store goes in before the encrypted preferences are touched; the clear is
		// committed at once so a registration from an earlier test cannot make sign-in look
		// available.
		FakeAndroidKeyStore.install()
		sensor.setCanAuthenticate(true)
		sensor.setAuthenticatorType(BIOMETRIC_STRONG)
		BiometricEncryptedSharedPreferences.getInstance(appContext).edit().clear().commit()
	}

	/**
	 * Each callback appends a tag to events, a success appending "user/password", so tests check
	 * both which outcomes came and their order.
	 */
	private fun HostActivity.prompt(mode: BiometricAuthType, events: MutableList<String>) =
		showBiometricPrompt(mode, "Sign in as", "", "Cancel", "", username = DEMO_EMAIL, password = DEMO_PASSWORD,
			onSucceed = { user, password -> events += "$user/$password" }, onError = { events += "error $it" },
			onFailed = { events += "failed" }, onCanceled = { events += "canceled" })

	/** The system's answer to the last permission request (empty when the request was interrupted). */
	private fun PermissionsActivity.answer(vararg results: Int) {
		val request = shadowOf(this).lastRequestedPermission
		// Clears the Activity's flag of a request in progress, so the next request is not refused
		// as one already pending; no permissions with no results imitate an interrupted request.
		ReflectionHelpers.setField(this, "mHasCurrentPermissionsRequest", false)
		onRequestPermissionsResult(request.requestCode, if (results.isEmpty()) arrayOf() else request.requestedPermissions, results)
	}

	@Test
	fun biometricRegistrationStoresTheCredentialsThatSignInReturns() {
		val activity = launch(HostActivity::class.java)
		// A strong sensor allows registering, but with nothing stored, signing in is not yet
		// possible.
		assertTrue(activity.checkBiometric(BIOMETRIC_REGISTER))
		assertFalse(activity.checkBiometric(BIOMETRIC_AUTH))

		val events = mutableListOf<String>()
		activity.prompt(BIOMETRIC_REGISTER, events)
		idleMain()
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
		idleMain()
		assertEquals(listOf("$DEMO_EMAIL/$DEMO_PASSWORD"), events)
		// The raw preferences file does not hold the plain password, so it was stored encrypted.
		val onDisk = activity.getSharedPreferences("biometric_encrypted_preferences", 0).getString("PASSWORD", null)
		assertNotEquals(DEMO_PASSWORD, onDisk)
		assertTrue(activity.checkBiometric(BIOMETRIC_AUTH))

		events.clear()
		activity.prompt(BIOMETRIC_AUTH, events)
		idleMain()
		// One failed attempt reports "failed" and keeps the session open; the success after it
		// returns the stored credentials.
		ShadowBiometricPrompt.failCurrentSessionOnce()
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
		idleMain()
		assertEquals(listOf("failed", "$DEMO_EMAIL/$DEMO_PASSWORD"), events)

		// a chained edit still stores the password encrypted
		BiometricEncryptedSharedPreferences.getInstance(activity).edit().remove("USERNAME").putString("PASSWORD", "new1234").commit()
		assertEquals("new1234", BiometricEncryptedSharedPreferences.getInstance(activity).getString("PASSWORD", null))
	}

	@Test
	fun cancelledPromptAndDeviceWithoutSensor() {
		val activity = launch(HostActivity::class.java)
		val events = mutableListOf<String>()
		activity.prompt(BIOMETRIC_AUTH, events)
		idleMain()
		// A user-cancel error reaches onCanceled, not onError.
		ShadowBiometricPrompt.authenticateCurrentSessionWithError(BIOMETRIC_ERROR_USER_CANCELED, "Cancelled")
		idleMain()
		assertEquals(listOf("canceled"), events)

		sensor.setCanAuthenticate(false)
		assertFalse(activity.checkBiometric(BIOMETRIC_REGISTER))
	}

	@Test
	fun permissionRequestsReportTheUsersAnswer() {
		val activity = launch(PermissionsActivity::class.java)
		var granted: Boolean? = null
		activity.camera.request { granted = it }
		assertArrayEquals(arrayOf(CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions)
		// The grant is recorded on the application shadow, so it still holds for the second screen
		// launched below.
		shadowOf(activity.application).grantPermissions(CAMERA)
		activity.answer(PERMISSION_GRANTED)
		assertEquals(true, granted)

		var onlyWhenGranted = 0
		// requestGranted runs its block only when every permission is granted: a partial denial
		// and an interrupted request both skip it, leaving 0.
		activity.cameraAndLocation.requestGranted { onlyWhenGranted++ }
		activity.answer(PERMISSION_GRANTED, PERMISSION_DENIED)
		activity.cameraAndLocation.requestGranted { onlyWhenGranted++ }
		activity.answer()
		assertEquals(0, onlyWhenGranted)
		// An interrupted request reports false to a plain request.
		activity.cameraAndLocation.request { granted = it }
		activity.answer()
		assertEquals(false, granted)

		// granted before the screen registers: answered at once, nothing asked
		val again = launch(PermissionsActivity::class.java)
		again.camera.request { granted = it }
		assertEquals(true, granted)
		assertNull(shadowOf(again).lastRequestedPermission)
	}

	@Test
	fun openStartsTheScreenAndFinishesThisOneAfterTheDelay() {
		val activity = launch(HostActivity::class.java)
		// The block fills the intent's extras; the finish is delayed by 500 ms, so 400 ms of
		// idling is not enough and 400 + 200 = 600 ms is.
		activity.open<HostActivity>(finishAfter = 500) { putExtra("id", 7) }
		val started = shadowOf(activity).nextStartedActivity
		assertEquals(HostActivity::class.java.name, started.component?.className)
		assertEquals(7, started.getIntExtra("id", 0))
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
		assertFalse(activity.isFinishing)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
		assertTrue(activity.isFinishing)
	}
}
