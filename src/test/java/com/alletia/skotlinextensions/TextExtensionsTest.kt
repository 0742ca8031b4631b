/*
 * Checks date helpers that read and write strings in UTC or in the default zone, and setTextHtml
 * with bold text, clickable links and an image loaded from a Loopback. It also checks string
 * helpers: case- and accent-blind word matching, md5, capitalising, colour parsing, version
 * comparison, rounding, CSV lines, badges, clickable phrases and raw resources. Each test runs
 * with the default time zone set to Europe/Madrid, so the hour shifts below are fixed.
 */
package com.alletia.skotlinextensions

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import com.alletia.gdp.waitFor
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime
import java.io.ByteArrayOutputStream
import java.util.TimeZone

/** TextExtensions beyond what the app uses: ThreeTenBP dates, HTML with images (HtmlImageGetter), matching and formatting. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TextExtensionsTest {
	/**
	 * Captured when the test instance is created, before madrid() runs, so restore() puts back the
	 * zone the run started with.
	 */
	private val zone = TimeZone.getDefault()

	@Before fun madrid() = TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"))

	@After fun restore() = TimeZone.setDefault(zone)

	@Test
	fun datesMoveBetweenUtcAndLocalTime() {
		val shipped = "2024-03-05 10:30".toDate("yyyy-MM-dd HH:mm", fromGmt = true)!!
		// On 5 March Madrid is on UTC+1, so 10:30 read as GMT shows as 11:30 locally, and toGmt
		// writes it back as 10:30.
		assertEquals("11:30", shipped.toString("HH:mm"))
		assertEquals("10:30", shipped.toString("HH:mm", toGmt = true))
		assertEquals("2024-03-05", "05/03/2024".changeDateFormat("dd/MM/yyyy", "yyyy-MM-dd"))
		assertEquals("?", "5 March".changeDateFormat("dd/MM/yyyy", "yyyy-MM-dd", "?"))
		// The string fits only the second pattern, and the result shows that pattern is tried as
		// well.
		assertEquals("2024-03-05", "2024-03-05".toDate("dd/MM/yyyy", "yyyy-MM-dd").toString("yyyy-MM-dd"))
		// A ZonedDateTime is formatted in its own zone (New York), not moved into the default
		// Madrid zone.
		assertEquals("05/03 10:30", ZonedDateTime.of(2024, 3, 5, 10, 30, 0, 0, ZoneId.of("America/New_York")).toString("dd/MM HH:mm"))
		// 10:30 at UTC shown in Madrid on this date is 11:30.
		assertEquals("11:30", OffsetDateTime.parse("2024-03-05T10:30Z").toString("HH:mm", ZoneId.of("Europe/Madrid")))
	}

	@Test
	fun htmlTextShowsStylesLinksAndLoadedImages() {
		val dot = ByteArrayOutputStream().also {
			// An 8 × 4 red PNG gives known sizes to check against the loaded drawable's bounds.
			Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
		}.toByteArray()
		Loopback(mapOf("/dot.png" to dot)).use { server ->
			val view = TextView(launch(HostActivity::class.java))
			view.setTextHtml("<b>Fresh</b> milk <img src=\"${server.url("/dot.png")}\">", makeLinksClickable = true)
			val text = view.text as Spanned
			assertTrue(text.startsWith("Fresh milk"))
			// The bold span is expected to cover exactly "Fresh", characters 0 to 5.
			assertEquals(Typeface.BOLD, text.getSpans(0, 5, StyleSpan::class.java).single().style)
			assertTrue(view.movementMethod is LinkMovementMethod)
			val image = text.getSpans(0, text.length, ImageSpan::class.java).single().drawable
			// The image comes from the server, so the drawable's width is waited on before its
			// size is checked.
			waitFor { image.bounds.width() > 0 }
			assertEquals(listOf(8, 4), listOf(image.bounds.width(), image.bounds.height()))
		}
	}

	@Test
	fun matchingHashingVersionsAndFormatting() {
		// matchesAnd needs every query word, ignoring case and accents ("cafe" finds "Café"), so
		// "té" makes the next check fail; matchesOr needs only one word, and "leche" is enough.
		assertTrue("Café con leche".matchesAnd("cafe LECHE"))
		assertFalse("Café con leche".matchesAnd("cafe té"))
		assertTrue("Café con leche".matchesOr("té leche"))
		assertEquals("07117fe4a1ebd544965dc19573183da2", "café".md5())
		assertEquals("Fresh Milk", "fresh milk".capitalizeWords())
		assertEquals(Color.RED, "FF0000".toColor())
		// Text that is not a colour code gives black.
		assertEquals(Color.BLACK, "red-ish".toColor())

		assertTrue("1.3.0".isHigherVersion("1.2.9"))
		// A release ranks above its own pre-release and never below it; beta3 does not rank above
		// beta3.1.
		assertTrue("1.2.0".isHigherVersion("1.2.0-beta1"))
		assertFalse("1.2.0-beta1".isHigherVersion("1.2.0"))
		assertFalse("1.2.0-beta3".isHigherVersion("1.2.0-beta3.1"))

		// The expected text uses a comma as the decimal separator; with 0 places, 4.6 rounds to
		// "5" with no separator.
		assertEquals("0,0005", 0.0005.round(4))
		assertEquals("5", 4.6.round(0))
		// Numbers stay bare, strings are quoted with inner quotes escaped by a backslash, and null
		// leaves an empty field after the last comma.
		assertEquals("1,\"say \\\"hi\\\"\",", listOf(1, "say \"hi\"", null).toCsvLine())

		val badge = TextView(appContext)
		// A zero count hides the badge; a positive count shows it, with the number as its text.
		badge.setBadgeString(0)
		assertEquals(View.GONE, badge.visibility)
		badge.setBadgeString(3)
		assertEquals(listOf("3", View.VISIBLE), listOf(badge.string, badge.visibility))

		var tapped = 0
		val terms = TextView(appContext).apply { text = "I accept the terms" }
		terms.makeClickable(TextViewLink("terms") { tapped++ })
		val span = (terms.text as Spanned).getSpans(0, terms.text.length, ClickableSpan::class.java).single()
		assertEquals(13, (terms.text as Spanned).getSpanStart(span))
		span.onClick(terms)
		assertEquals(1, tapped)
		assertTrue(appContext.getTextFromRaw("pass_vis").startsWith("{"))
	}
}
