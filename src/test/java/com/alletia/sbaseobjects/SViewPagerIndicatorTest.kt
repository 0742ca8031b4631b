/*
 * Tests SViewPagerIndicator, which draws one dot per page and moves a marker to the current page.
 * The indicator finds its ViewPager either through an attribute naming the pager's id or through
 * attach(). It follows page changes, the adapter's notifyDataSetChanged, and an adapter swap. Each
 * dot slot is mWidth wide, so the marker's left edge is the horizontal padding plus the current
 * page times mWidth.
 */
package com.alletia.sbaseobjects

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alletia.sbaseobjects.objects.SFragmentActivity
import com.alletia.sbaseobjects.views.SViewPagerIndicator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The page count can be changed for notifyDataSetChanged. Pages are blank Views added to the
 * container, and a page's key object is the view itself.
 */
class Pages(var pages: Int) : PagerAdapter() {
	override fun getCount() = pages
	override fun isViewFromObject(view: View, o: Any) = view === o
	override fun instantiateItem(container: ViewGroup, position: Int): Any = View(container.context).also { container.addView(it) }
	override fun destroyItem(container: ViewGroup, position: Int, o: Any) = container.removeView(o as View)
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SViewPagerIndicatorTest {

	/**
	 * The dots are the children of the indicator's first child; its third child is the marker.
	 */
	private val SViewPagerIndicator.dots get() = (getChildAt(0) as ViewGroup).childCount
	/** Left edge of the current-page marker, from the indicator's start. */
	private val SViewPagerIndicator.marker get() = getChildAt(2).left.toFloat()

	@Test
	fun dotsFollowThePagerNamedInTheLayout() {
		val a = host()
		val root = a.show(FrameLayout(a))
		val pages = Pages(4)
		root.addView(ViewPager(a).apply { id = R.id.fragmentContent; adapter = pages }, 1000, 500)
		val indicator = SViewPagerIndicator(a, attrs(R.attr.viewPager to "@id/fragmentContent", R.attr.indicatorSize to "8dp",
			R.attr.margin to "4dp", R.attr.currentPageDrawableTint to "#ffff0000"))
		root.addView(indicator, 400, 100)
		idle()
		// Each dot slot is the 8 dp size plus the 4 dp margin, 12 dp in all.
		assertEquals(SFragmentActivity.dpToPx(a, 12).toFloat(), indicator.mWidth, 0.5f)
		assertEquals(4, indicator.dots)
		assertEquals(0xffff0000.toInt(), (indicator.getChildAt(2) as ImageView).imageTintList!!.defaultColor)
		// On page 0 the marker starts at the horizontal padding.
		assertEquals(indicator.horizontalPadding.toFloat(), indicator.marker, 1f)

		indicator.mViewPager!!.setCurrentItem(2, false)
		idle()
		// On page 2 the marker is two 12 dp slots further: padding + 2 × mWidth.
		assertEquals(indicator.horizontalPadding + 2 * indicator.mWidth, indicator.marker, 1f)

		// the adapter's page count changes, then the pager gets another adapter
		pages.pages = 6
		// Changing the count and notifying the adapter updates the dots from 4 to 6.
		pages.notifyDataSetChanged()
		idle()
		assertEquals(6, indicator.dots)
		// The new adapter has a single page, and the indicator then shows no dots.
		indicator.mViewPager!!.adapter = Pages(1)
		idle()
		assertEquals(0, indicator.dots)
	}

	@Test
	fun attachedInCodeBeforeTheAdapter() {
		val a = host()
		val root = a.show(FrameLayout(a))
		val pager = ViewPager(a).apply { id = View.generateViewId() }
		root.addView(pager, 1000, 500)
		val indicator = SViewPagerIndicator(a, null)
		root.addView(indicator, 400, 100)
		// Attached before the pager has an adapter: there are no dots until an adapter is set, and
		// they appear once it is.
		indicator.attach(pager)
		idle()
		assertEquals(0, indicator.dots)
		pager.adapter = Pages(3)
		idle()
		assertEquals(3, indicator.dots)
		pager.setCurrentItem(1, false)
		idle()
		// With no attributes each slot is 9 dp, so on page 1 the marker sits one slot past the
		// padding.
		assertEquals(SFragmentActivity.dpToPx(a, 9).toFloat(), indicator.mWidth, 0.5f)
		assertEquals(indicator.horizontalPadding + indicator.mWidth, indicator.marker, 1f)
	}
}
