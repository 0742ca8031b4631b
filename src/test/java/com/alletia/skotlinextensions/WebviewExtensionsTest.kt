/*
 * Checks that setup turns on JavaScript, zoom controls and a wide viewport. It also checks that
 * enableFilePicker answers a page's file request by asking for the camera, starting the picker's
 * intent for a result, and handing the picked URI to the page's callback, or an empty array when
 * the pick is cancelled. WebPageActivity hosts the WebView and is the activity the picker works
 * through.
 */
package com.alletia.skotlinextensions

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A screen with a web page that may ask for a file. */
class WebPageActivity : HostActivity() {
	lateinit var webView: WebView

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		webView = WebView(this).apply {
			setup()
			// The activity is passed so the picker can ask for permissions and start the chooser
			// for a result through it; the test later reads both calls from the activity's shadow.
			enableFilePicker(activity = this@WebPageActivity)
		}
		setContentView(webView)
	}
}

/** WebView.setup and WebView.enableFilePicker. */
@RunWith(RobolectricTestRunner::class)
class WebviewExtensionsTest {
	private val params = object : WebChromeClient.FileChooserParams() {
		override fun getMode() = MODE_OPEN
		override fun getAcceptTypes() = arrayOf("image/*")
		override fun isCaptureEnabled() = false
		override fun getTitle(): CharSequence? = null
		override fun getFilenameHint(): String? = null
		override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
	}

	@Test
	fun filePickerAsksForTheCameraThenHandsThePickedFileToThePage() {
		val activity = launch(WebPageActivity::class.java)
		val settings = activity.webView.settings
		assertTrue(settings.javaScriptEnabled && settings.builtInZoomControls && settings.useWideViewPort)

		var picked: Array<Uri>? = null
		val pageCallback = ValueCallback<Array<Uri>> { picked = it }
		val chrome = shadowOf(activity.webView).webChromeClient
		// A true answer means the client has taken the request and will answer the callback.
		assertTrue(chrome.onShowFileChooser(activity.webView, pageCallback, params))

		// the user grants the camera (on API 33+ external storage is never granted, nor asked for)
		val request = shadowOf(activity).lastRequestedPermission
		assertArrayEquals(arrayOf(CAMERA), request.requestedPermissions)
		shadowOf(activity.application).grantPermissions(CAMERA)
		// Robolectric only records the request, so the answer is delivered by calling
		// onRequestPermissionsResult directly; 0 is PackageManager.PERMISSION_GRANTED.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))

		val chooser = shadowOf(activity).nextStartedActivityForResult
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
		// The accept type from params becomes the intent's type.
		assertEquals("image/*", chooser.intent.type)
		val photo = Uri.parse("content://media/external/images/1")
		// The result is delivered as if the picker had returned the photo, and it should reach
		// pageCallback.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(photo))
		assertArrayEquals(arrayOf(photo), picked)

		// a cancelled pick still answers the page, with no files
		assertTrue(chrome.onShowFileChooser(activity.webView, pageCallback, params))
		// The camera is already granted, so the second request goes straight to the chooser
		// without a new permission request.
		val again = shadowOf(activity).nextStartedActivityForResult
		shadowOf(activity).receiveResult(again.intent, Activity.RESULT_CANCELED, null)
		assertArrayEquals(arrayOf<Uri>(), picked)
	}
}
