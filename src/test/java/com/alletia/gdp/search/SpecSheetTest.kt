/*
 * Checks the spec sheet screen end to end. For a product id the screen saves the PDF in the
 * external cache as specsheet_<id>.pdf and shows it in a PDFView. Its share button starts a
 * chooser around an ACTION_SEND whose stream is a content URI from the app's file provider.
 */
package com.alletia.gdp.search

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.activities.products.ProductSpecSheetActivity
import com.alletia.gdp.logOut
import com.alletia.gdp.startedBy
import com.github.barteksc.pdfviewer.PDFView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The technical sheet is fetched, written to the cache file, handed to the PDF viewer and shared. */
@RunWith(RobolectricTestRunner::class)
class SpecSheetTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Before
	fun start() = logOut()

	/**
	 * Depth-first search of the view tree for the first PDFView; null when none is attached yet.
	 */
	private fun findPdfView(view: View): PDFView? = view as? PDFView
		?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findPdfView(g.getChildAt(it)) } }

	@Test
	fun sheetIsWrittenToTheCacheShownInTheViewerAndSharedThroughTheProvider() {
		val sheet = launch(ProductSpecSheetActivity::class.java, "productId" to "111.05")
		var file: File? = null
		sheet.onActivity { file = File(it.externalCacheDir, "specsheet_111.05.pdf") }
		// Polls through onActivity, which hands over the live activity, until a PDFView is
		// attached to its window.
		rule.waitUntil(15_000) { var shown = false; sheet.onActivity { shown = findPdfView(it.window.decorView) != null }; shown }
		// Every PDF file begins with the %PDF- header, so the first five bytes show that the saved
		// file is a PDF.
		assertEquals("%PDF-", file!!.readBytes().decodeToString(endIndex = 5))

		// The share button is the only clickable node other than Home.
		rule.onNode(hasClickAction() and !hasContentDescription("Home")).performClick()
		val chooser = rule.startedBy(sheet)
		assertEquals(Intent.ACTION_CHOOSER, chooser.action)
		@Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
		assertEquals("application/pdf", send.type)
		@Suppress("DEPRECATION") val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
		// The provider maps the external cache root to that path segment, and the file name is
		// kept as is.
		assertEquals("content://com.alletia.gdp.provider/external_cache/specsheet_111.05.pdf", uri.toString())
	}
}
