/*
 * Drives the invoice screens under Robolectric: each test logs in, opens the profile, follows its
 * "My invoices" link into this year's list and then switches years through the picker dialog. One
 * test follows a row into the detail screen, checks that the PDF was written to the external cache
 * and handed to a PDF viewer, and checks that sharing starts a chooser wrapping a send intent with
 * a content URI. The other test checks the empty-year text. All waits go through the shared
 * helpers, which step the Compose clock by hand.
 */
package com.alletia.gdp.orders

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.IntentCompat
import android.net.Uri
import androidx.test.core.app.ActivityScenario
import com.alletia.gdp.ApplySnapshotWrites
import com.alletia.gdp.activities.invoices.InvoiceDetailActivity
import com.alletia.gdp.activities.invoices.InvoiceHistoricActivity
import com.alletia.gdp.logIn
import com.alletia.gdp.startedBy
import com.github.barteksc.pdfviewer.PDFView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Job: the invoices by year (InvoiceHistoricActivity) and one invoice's PDF, shown and shared (InvoiceDetailActivity). */
@RunWith(RobolectricTestRunner::class)
class InvoicesTest {
	@get:Rule
	val rule = createEmptyComposeRule()

	@get:Rule
	val applier = ApplySnapshotWrites()

	@Before
	fun setUp() = logIn()

	/**
	 * Returns the history only after F2000203, this year's newest invoice, shows, so the year's
	 * first load has ended before a test touches the list.
	 */
	private fun openInvoices() =
		rule.followProfileLink(rule.openProfile(), "My invoices", InvoiceHistoricActivity::class.java).also { rule.waitText("F2000203") }

	/**
	 * The picker lists years newest first, so the item index is how far back the year is: for last
	 * year, thisYear - year is 1, the second entry. The picker opens from the current year's
	 * label, so this must be called while this year is still shown.
	 */
	private fun pickYear(year: Int) {
		rule.onNodeWithText("Year $thisYear").performClick()
		shownDialog()!!.listView.performItemClick(null, thisYear - year, 0)
		rule.waitText("Year $year")
	}

	@Test
	fun aYearsInvoicesNewestFirstOpenThePdfWhichIsShownAndShared() {
		val invoices = openInvoices()
		pickYear(thisYear - 1)
		rule.waitText("F2000201")
		rule.onNodeWithText("F2000203").assertDoesNotExist()
		// Tops are taken in root coordinates, so the smaller one is higher on screen.
		val tops = listOf("F2000202", "F2000201").map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
		assertTrue("newest first", tops[0] < tops[1])
		rule.onNodeWithText("F2000201").performClick()
		// The tap starts nothing: Robolectric records the intent, and the test launches it by hand
		// after closing the list.
		val intent = rule.startedBy(invoices)
		assertEquals(InvoiceDetailActivity::class.java.name, intent.component?.className)
		assertEquals("F2000201", intent.getStringExtra("invoiceId"))
		invoices.close()

		val detail = ActivityScenario.launch<InvoiceDetailActivity>(intent)
		rule.waitOn { rule.onAllNodesWithContentDescription("Share").fetchSemanticsNodes().isNotEmpty() } // ws_get_profile_invoice_pdf
		// The activity is only reachable inside onActivity, so its file and viewer are carried out
		// through these variables.
		var file: File? = null
		var viewer: PDFView? = null
		detail.onActivity {
			file = File(it.externalCacheDir, "F2000201.pdf")
			viewer = it.window.decorView.findViewOfType(PDFView::class.java)
		}
		// ISO-8859-1 maps every byte to one character, so the binary PDF reads without decoding
		// errors and can be searched for its header and the invoice number.
		assertTrue(file!!.readText(Charsets.ISO_8859_1).let { it.startsWith("%PDF") && it.contains("F2000201") })
		assertNotNull("shown in the PDF viewer", viewer)

		rule.onNodeWithContentDescription("Share").performClick()
		val chooser = rule.startedBy(detail)
		assertEquals(Intent.ACTION_CHOOSER, chooser.action)
		// The send intent travels inside the chooser as EXTRA_INTENT; IntentCompat reads it as a
		// typed parcelable on every API level.
		val send = IntentCompat.getParcelableExtra(chooser, Intent.EXTRA_INTENT, Intent::class.java)!!
		assertEquals(Intent.ACTION_SEND, send.action)
		assertEquals("application/pdf", send.type)
		val uri = IntentCompat.getParcelableExtra(send, Intent.EXTRA_STREAM, Uri::class.java)!!
		assertEquals("com.alletia.gdp.provider", uri.authority)
		assertTrue(uri.toString().endsWith("F2000201.pdf"))
	}

	@Test
	fun aYearWithNoInvoicesShowsTheEmptyText() {
		openInvoices()
		pickYear(thisYear - 2)
		rule.waitText("You have no invoices for this year")
	}
}
