/*
 * Tests SBarGraphView by passing data through setData and reading back what the view builds from
 * it: y and x axis labels, bar heights, and the hint card shown for a selected bar. The first test
 * runs the whole cycle: bars scaled to the largest value, a bar click reported to the listener,
 * the card placed over the bar and then dismissed, and finally a data swap. The second test fixes
 * the top of the y axis by hand. It also hosts the graph and its hint card in an outer
 * ConstraintLayout, so the card's position is checked in that parent's coordinates. Private
 * helpers find the card, flatten its texts and sum view offsets up to a chosen ancestor.
 */
package com.alletia.sbaseobjects

import android.app.Application
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alletia.sbaseobjects.objects.GraphValue
import com.alletia.sbaseobjects.views.SBarGraphView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SBarGraphViewTest {

	/**
	 * Looks among the direct children of parent, which defaults to the graph itself, and single()
	 * fails the test unless exactly one CardView is there.
	 */
	private fun SBarGraphView.hint(parent: ViewGroup = this) =
		(0 until parent.childCount).map { parent.getChildAt(it) }.filterIsInstance<CardView>().single()

	/**
	 * Depth-first walk in child order, so the texts of the card come out in the order they are
	 * laid out in the hierarchy.
	 */
	private fun texts(v: View): List<String> =
		if (v is TextView) listOf(v.text.toString()) else if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

	/**
	 * Adds left offsets while climbing parents until root is reached, giving the view's x in
	 * root's coordinates; root must be an ancestor, because the recursion casts every parent to
	 * View.
	 */
	private fun View.xIn(root: View): Int = if (this === root) 0 else left + (parent as View).xIn(root)
	/**
	 * Same climb as xIn, summing top offsets for the y coordinate in root.
	 */
	private fun View.yIn(root: View): Int = if (this === root) 0 else top + (parent as View).yIn(root)

	@Test
	fun barsToScaleSelectionAndHint() {
		val a = host()
		val graph = a.show(SBarGraphView(a, attrs(R.attr.sbgYAxisHints to "3", R.attr.sbgXAxisColor to "#ff112233")))
		val events = mutableListOf<Any>()
		graph.listener = object : SBarGraphView.SBarGraphViewListener {
			override fun onBarSelected(index: Int, value: Number) { events += index to value }
			override fun onBarUnselected() { events += "unselected" }
		}
		graph.setData(GraphValue("Sales", Color.RED, Color.GRAY, "kg", 2, listOf(10.0, 5.0, 15.0)), listOf("jan", "feb", "mar"))
		idle()

		// Three hints over a maximum of 15 give steps of 7.5, so the labels are 15, 7.5 and 0. The
		// expected strings show whole values bare and 7.5 as "7,50".
		assertEquals(listOf("15 kg", "7,50 kg", "0 kg"), graph.yLabels.map { it.text.toString() })
		assertEquals(listOf("jan", "feb", "mar"), graph.xLabels.map { it.text.toString() })
		// heights follow the values; the tallest bar reaches the top grid line, next to the "15 kg" label
		val h = graph.bars.map { it.height.toFloat() }
		// The tallest bar fills the bars container to within 1 px.
		assertEquals(graph.barsConstraint.height.toFloat(), h[2], 1f)
		// 10 against 15 gives a height ratio of about 0.667, checked with 0.01 tolerance; the next
		// line does the same for 5 against 15, about 0.333.
		assertEquals(10f / 15f, h[0] / h[2], 0.01f)
		assertEquals(5f / 15f, h[1] / h[2], 0.01f)
		// The first background grid line sits at the top of the bars container, so the top label
		// lines up with the tallest bar.
		assertEquals(graph.xBackgroundLines[0].top.toFloat(), graph.barsConstraint.top.toFloat(), 1f)

		// The click goes to the bar's background view, not to the bar, and the listener receives
		// the index together with the raw value 15.0.
		graph.barBackgrounds[2].performClick()
		idle()
		assertEquals(listOf<Any>(2 to 15.0), events)
		val card = graph.hint()
		assertEquals(View.VISIBLE, card.visibility)
		// The card reads x label, series name, a separate colon, then the value with the two
		// decimals set in GraphValue.
		assertEquals(listOf("mar", "Sales", ":", "15,00 kg"), texts(card))
		// the card sits above the bar, horizontally over it
		val bar = graph.bars[2]
		// Bar centre in graph coordinates: its summed x offset plus half its width.
		val barCentre = bar.xIn(graph) + bar.width / 2
		assertTrue(card.left <= barCentre && barCentre <= card.right)
		assertTrue(card.bottom <= bar.yIn(graph))

		(card.getChildAt(0)).performClick()
		idle()
		assertEquals("unselected", events.last())
		assertEquals(View.INVISIBLE, card.visibility)

		// new data replaces the bars (animated)
		graph.setData(GraphValue("Sales", Color.RED, Color.GRAY, "kg", 0, listOf(1, 2)), listOf("x", "y"))
		idle()
		assertEquals(2, graph.bars.size)
		assertEquals(listOf("2 kg", "1 kg", "0 kg"), graph.yLabels.map { it.text.toString() })
	}

	@Test
	fun topValueAndHintInAFloatingParent() {
		val a = host()
		val root = a.show(ConstraintLayout(a))
		val graph = SBarGraphView(a).apply { id = View.generateViewId() }
		// An 800 x 1000 graph offset 300 px down and 100 px in, so graph and root coordinates
		// differ; this offset is what the placement check depends on.
		root.addView(graph, ConstraintLayout.LayoutParams(800, 1000).apply {
			topToTop = ConstraintLayout.LayoutParams.PARENT_ID; startToStart = ConstraintLayout.LayoutParams.PARENT_ID
			topMargin = 300; leftMargin = 100; marginStart = 100
		})
		// With a floating hint parent the card is added to root rather than to the graph, which is
		// why hint(root) searches there.
		graph.floatingHintParent = root
		graph.setData(GraphValue("Visits", Color.BLUE, Color.GRAY, "", 0, listOf(10, 5)), listOf("a", "b"))
		// Set after setData; the top of 20 overrides the data maximum of 10, so the top label
		// reads "20" and the bar of 10 fills half the container.
		graph.yAxisTopValue = 20.0
		idle()
		assertEquals("20", graph.yLabels.first().text.toString())
		assertEquals(0.5f, graph.bars[0].height / graph.barsConstraint.height.toFloat(), 0.01f)

		graph.barBackgrounds[0].performClick()
		idle()
		val card = graph.hint(root)
		val bar = graph.bars[0]
		val barCentre = bar.xIn(root) + bar.width / 2
		assertEquals(View.VISIBLE, card.visibility)
		assertTrue("card ${card.left}..${card.right}, bar centre $barCentre", card.left <= barCentre && barCentre <= card.right)
		// The card's bottom must be at or above the bar top, and less than 100 px above it, so the
		// card is neither overlapping the bar nor far away.
		assertTrue("card bottom ${card.bottom}, bar top ${bar.yIn(root)}", card.bottom <= bar.yIn(root) && card.bottom > bar.yIn(root) - 100)
	}
}
