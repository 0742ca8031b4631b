/*
 * Tests SSwipeCoordinatorLayout on a single row. The foreground view is moved into a swipe layout,
 * and a horizontal drag shifts it to reveal the left or right view behind it. Gestures go to the
 * row's parent, so a tap must still reach the foreground, or reach the revealed Delete view once
 * the row is open. The first test opens both sides, closes and resets, and counts how often the
 * swipe listener reports a start. The second checks that a slow drag settles on the nearest
 * position, and that a drag the wrong way stops at rest.
 */
package com.alletia.sbaseobjects

import android.app.Application
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.alletia.sbaseobjects.views.sswipe.SSwipeCoordinatorLayout
import com.alletia.sbaseobjects.views.sswipe.SSwipeListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SSwipeCoordinatorLayoutTest {

	/**
	 * A 1000 x 100 row as the README's layout declares it: side views and the foreground (a fixed height) are siblings
	 * of the coordinator; the right view is a tappable "Delete" without elevation. Gestures reach the row's parent.
	 */
	private class Row(a: HostActivity, withLeft: Boolean) {
		val parent = a.show(FrameLayout(a), 1000, 100)
		/**
		 * An optional 200 px view at the start, which marks the size of the left opening.
		 */
		val left = if (withLeft) View(a).apply { id = R.id.fragmentContentOpener }.also { parent.addView(it, FrameLayout.LayoutParams(200, 100, Gravity.START)) } else null
		var deletes = 0
		/**
		 * The 200 px Delete view at the end counts its clicks, so the tests can tell which view a
		 * tap reached.
		 */
		val right = TextView(a).apply { id = R.id.contentCard; text = "Delete"; setOnClickListener { deletes++ } }.also { parent.addView(it, FrameLayout.LayoutParams(200, 100, Gravity.END)) }
		val fg = TextView(a).apply { id = R.id.text; text = "row" }.also { parent.addView(it, FrameLayout.LayoutParams(1000, 100)) }
		/**
		 * listOfNotNull leaves out the left-view attribute when there is no left view. Each
		 * attribute refers to a sibling by id, and the coordinator is added after those siblings.
		 */
		val coordinator = SSwipeCoordinatorLayout(a, attrs(*listOfNotNull(R.attr.sswipeForegroundView to "@id/text",
			R.attr.sswipeRightView to "@id/contentCard", if (withLeft) R.attr.sswipeLeftView to "@id/fragmentContentOpener" else null,
			R.attr.sswipeBackgroundEffect to "5").toTypedArray()))
		var started = 0

		init {
			parent.addView(coordinator, FrameLayout.LayoutParams(1000, 100))
			coordinator.swipeListener = object : SSwipeListener { override fun onStartedMoving() { started++ } }
			idle()
		}

		/**
		 * Every drag runs along y 50, the row's vertical middle, and is followed by idle() so the
		 * settle animation completes.
		 */
		fun swipe(vararg xs: Float) { parent.drag(50f, *xs); idle() }
		/**
		 * The swipe layout's translationX: negative when the right side is open, positive when the
		 * left side is open.
		 */
		val position get() = coordinator.getSwipeLayout().translationX
	}

	@Test
	fun swipeRevealsEitherSideAndCloses() {
		val a = host()
		val row = Row(a, withLeft = true)
		var clicks = 0
		row.fg.setOnClickListener { clicks++ }
		// The foreground named in the attributes becomes the draggable view, and it is moved into
		// the swipe layout.
		assertSame(row.fg, row.coordinator.getDraggableView())
		assertSame(row.coordinator.getSwipeLayout(), row.fg.parent)
		assertFalse(row.coordinator.isOpen())

		// a tap still reaches the foreground, also over the hidden Delete
		row.swipe(500f, 500f)
		row.swipe(900f, 900f)
		assertEquals(2, clicks)
		assertEquals(0, row.deletes)

		// A 400 px leftward drag opens to −200, the width of the right view, and the listener
		// reports one start.
		row.swipe(900f, 850f, 700f, 500f)
		assertEquals(-200f, row.position, 0.5f)
		assertTrue(row.coordinator.isOpen())
		assertEquals(1, row.started)
		assertEquals(0f, row.right.translationX, 0.5f)
		// While the row is open, a tap at x 900 reaches Delete instead of the foreground.
		row.swipe(900f, 900f)
		assertEquals(1, row.deletes)

		row.coordinator.close()
		idle()
		assertFalse(row.coordinator.isOpen())
		// When closed, the right view rests at a translation of 100 px; closing does not count as
		// a start.
		assertEquals(100f, row.right.translationX, 0.5f)
		assertEquals(1, row.started)

		// A rightward drag opens the left side to +200, the width of the left view, and counts a
		// second start.
		row.swipe(100f, 150f, 300f, 450f)
		assertEquals(200f, row.position, 0.5f)
		assertEquals(0f, row.left!!.translationX, 0.5f)
		assertEquals(2, row.started)
		// reset() sets the position to 0 without idle(), so it applies at once, and none of the
		// drags counted as a foreground click.
		row.coordinator.reset()
		assertEquals(0f, row.position, 0.5f)
		assertEquals(2, clicks)
	}

	@Test
	fun aSlowShortDragSettlesBack() {
		val a = host()
		val row = Row(a, withLeft = false)
		// 40 px in 1.2 s (the up comes where the last move was): no fling, the nearest anchor (closed) wins
		row.coordinator.getSwipeLayout().drag(50f, 900f, 880f, 860f, 840f, 840f, stepMs = 400)
		idle()
		assertEquals(0f, row.position, 0.5f)
		// one a little past half way settles open; a drag the other way is clamped at rest
		row.coordinator.getSwipeLayout().drag(50f, 900f, 860f, 800f, 740f, 740f, stepMs = 400)
		idle()
		assertEquals(-200f, row.position, 0.5f)
		// Dragging right from open goes back to 0 and no further, because this row has no left
		// view.
		row.swipe(300f, 400f, 900f, 1000f)
		assertEquals(0f, row.position, 0.5f)
	}
}
