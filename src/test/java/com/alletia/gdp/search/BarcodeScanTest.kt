/*
 * Tests the barcode scan flow from the home screen and from the search screen, with no real camera
 * running. Each test resets the search state, launches the main screen and taps the scan button.
 * With the camera permission granted, the test finds the scanner view, calls its decoder callback
 * with a code and checks that the recorded search intent carries that code. Without the
 * permission, the test follows the rationale's block or allow choice, answering the request with a
 * denial, and the flow ends in the blocked text or the app settings intent.
 */
package com.alletia.gdp.search

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.MainActivity
import com.alletia.gdp.R
import com.alletia.gdp.activities.products.ProductSearchActivity
import com.alletia.gdp.startedBy
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.CompoundBarcodeView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The scan button asks for the camera, and the first decoded code searches for it. */
@RunWith(RobolectricTestRunner::class)
class BarcodeScanTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Before
	fun start() = resetSearchState()

	/**
	 * The scan button has no content description of its own, so it is picked as the clickable node
	 * beside the menu button that is not the search text field.
	 */
	private fun clickMainScanButton() {
		val menu = str(R.string.main_categories)
		rule.waitText(str(R.string.home_placeholder_search))
		rule.onNode(hasClickAction() and hasAnySibling(hasContentDescription(menu)) and SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)
			and !hasSetTextAction()).performClick()
		rule.waitForIdle()
	}

	/**
	 * Walks the view tree depth first and returns the first CompoundBarcodeView found.
	 */
	private fun findScanner(view: View): CompoundBarcodeView? = view as? CompoundBarcodeView
		?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findScanner(g.getChildAt(it)) } }

	/** The camera is a device: the test hands the decoder's callback a decoded code, as the camera would. */
	private fun <A : Activity> ActivityScenario<A>.scan(code: String) {
		var scanner: CompoundBarcodeView? = null
		// Polls until a scanner view is in the window and attached.
		rule.waitUntil(15_000) { onActivity { scanner = findScanner(it.window.decorView) }; scanner?.isAttachedToWindow == true }
		// The callback is not public, so it is read by reflection from BarcodeView's callback
		// field, the one the decoder calls.
		val field = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }
		val callback = field.get(scanner!!.barcodeView) as BarcodeCallback
		// Called on the main thread inside onActivity; the Result carries only the text and the
		// EAN-13 format, with no raw bytes or points.
		onActivity { callback.barcodeResult(BarcodeResult(Result(code, null, null, BarcodeFormat.EAN_13), null)) }
		rule.waitForIdle()
	}

	@Test
	fun grantedCameraScanOpensSearchWithTheCodeFromMainAndFromSearch() {
		// Granted before launch, so the tap goes straight to the scanner without the rationale the
		// other tests see.
		shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.CAMERA)
		val main = launch(MainActivity::class.java)
		clickMainScanButton()
		main.scan("8400000100017")
		val intent = rule.startedBy(main)
		assertEquals(ProductSearchActivity::class.java.name, intent.component?.className)
		assertEquals("8400000100017", intent.getStringExtra("query"))
		// Waits for the home search placeholder again after the scan, before the search screen is
		// launched.
		rule.waitText(str(R.string.home_placeholder_search))

		val search = ActivityScenario.launch<ProductSearchActivity>(intent)
		rule.waitText("NAPKINS 1 PLY 'MINI' 17x17 CM WHITE TISSUE (6000 UNID.)")
		rule.onNodeWithContentDescription("Scan").performClick()
		// Runs the main looper for 300 ms of Android time, so the scanner opened by the tap can
		// come up before scan polls for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
		search.scan("8400000111068")
		val again = rule.startedBy(search)
		assertEquals(ProductSearchActivity::class.java.name, again.component?.className)
		assertEquals("8400000111068", again.getStringExtra("query"))
	}

	@Test
	fun rationaleBlockChoiceShowsTheScannerUnavailable() {
		launch(MainActivity::class.java)
		clickMainScanButton()
		rule.waitText(str(R.string.camera_permissions))
		// Button labels are matched in upper case, as the dialog shows them.
		rule.onNodeWithText(str(R.string.camera_permissions_block).uppercase()).performClick()
		rule.waitText(str(R.string.camera_blocked))
	}

	@Test
	fun permanentlyDeniedCameraLeadsToTheAppSettings() {
		val main = launch(MainActivity::class.java)
		clickMainScanButton()
		rule.onNodeWithText(str(R.string.camera_permissions_ok).uppercase()).performClick()
		rule.waitForIdle()
		main.onActivity {
			// The request is answered by hand, as a denying user would answer it; Robolectric
			// keeps the last request's code and permissions.
			val request = shadowOf(it).lastRequestedPermission
			assertEquals(Manifest.permission.CAMERA, request.requestedPermissions.single())
			it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
		}
		rule.waitText(str(R.string.camera_denied))
		rule.onNodeWithText(str(R.string.camera_settings).uppercase()).performClick()
		val intent = rule.startedBy(main)
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
		// The settings intent names this app's package through a package URI.
		assertEquals("package:com.alletia.gdp", intent.dataString)
	}
}
