/*
 * Tests SMorphButton, a CardView-based button that shortens into a circle when clicked and expands
 * back on request. A tap is a press and release at one point on the card. The first test checks
 * that the label and tint given while the button is expanded survive the next shorten-and-expand
 * cycle. The second covers the gates placed before a click: a condition that refuses, a
 * cancellable state where a second tap expands the button, and disable/enable.
 */
package com.alletia.sbaseobjects

import android.app.Application
import com.alletia.sbaseobjects.views.SMorphButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SMorphButtonTest {

	/**
	 * Drags from x 100 to x 100 at the card's mid-height, so the gesture is a tap with no
	 * movement.
	 */
	private fun SMorphButton.tap() {
		binding.button.drag(binding.button.height / 2f, 100f, 100f)
		idle()
	}

	@Test
	fun clickShortensToACircleThenExpands() {
		val a = host()
		// An animationDuration of 100 keeps the shorten and expand animations short for the idle()
		// calls.
		val button = a.show(SMorphButton(a, attrs(R.attr.morphText to "Send", R.attr.morphBackgroundColor to "#ff00ff00",
			R.attr.animationDuration to "100")), 600, 150)
		val card = button.binding.button
		assertEquals("Send", button.text)
		assertEquals(0xff00ff00.toInt(), card.cardBackgroundColor.defaultColor)
		var clicks = 0
		button.setOnClickListener { clicks++ }

		button.tap()
		assertEquals(1, clicks)
		// After a click the card is square, its text is cleared and its radius is half its height,
		// which makes it a circle.
		assertEquals(card.height, card.width)
		assertEquals("", button.text)
		assertEquals(card.height / 2f, card.radius, 0.5f)

		button.expandButton()
		idle()
		assertEquals(600, card.width)
		assertEquals("Send", button.text)

		// a new label stays through the next shorten and expand
		button.setText("Sent")
		// The label and tint are both set while expanded, and both are checked after the button
		// has shortened and expanded again.
		button.tintButton(0xff0000ff.toInt())
		button.tap()
		button.expandButton()
		idle()
		assertEquals(2, clicks)
		assertEquals("Sent", button.text)
		assertEquals(0xff0000ff.toInt(), card.cardBackgroundColor.defaultColor)
	}

	@Test
	fun conditionsCancelAndDisable() {
		val a = host()
		val button = a.show(SMorphButton(a, null), 600, 150)
		button.setText("Pay")
		val card = button.binding.button
		var clicks = 0
		var refused = 0
		var cancelled = 0
		var ready = false
		button.setOnClickListener { clicks++ }
		// The first lambda gates each tap; when it returns false the second runs, the click
		// listener does not, and the card keeps its full 600 px width.
		button.setCondicionsPrevies({ ready }, { refused++ })

		button.tap()
		assertEquals(1, refused)
		assertEquals(0, clicks)
		assertEquals(600, card.width)

		ready = true
		// Once cancellable, a tap on the shortened button cancels instead of clicking.
		button.setCancellable(true) { cancelled++ }
		button.tap()
		assertEquals(1, clicks)
		assertEquals(card.height, card.width)
		// a tap while in progress cancels: the button expands and the cancel listener runs
		button.tap()
		assertEquals(1, cancelled)
		assertEquals(600, card.width)
		assertEquals("Pay", button.text)
		// Once the button is back to full width, a further cancel() reports false.
		assertFalse(button.cancel())

		button.disable()
		assertFalse(button.isEnabled)
		// Taps on a disabled button neither click nor shorten it; after enable() the clicks
		// resume.
		button.tap()
		assertEquals(1, clicks)
		button.enable()
		button.tap()
		assertEquals(2, clicks)
		assertTrue(button.isEnabled)
	}
}
