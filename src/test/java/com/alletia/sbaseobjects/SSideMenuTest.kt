/*
 * Tests SSideMenu, which holds a menu view and a content card; opening it scales the card and
 * slides it aside to show the menu. The first test sets scale, background, corner radius and end
 * margin through attributes, then drives open(), close and toggle() while recording the state
 * listener's calls. The second opens the menu with a drag on the opener view. It then shows a
 * fragment, which closes the menu, and finally shows a plain view.
 */
package com.alletia.sbaseobjects

import android.app.Application
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.alletia.sbaseobjects.objects.SFragmentActivity
import com.alletia.sbaseobjects.views.SSideMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Its view is a TextView reading "page", so the test can tell when openFragment has put this
 * fragment in the content.
 */
class PageFragment : Fragment() {
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
		TextView(inflater.context).apply { text = "page" }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SSideMenuTest {

	@Test
	fun openCloseToggleFromLayout() {
		val a = host()
		// Scale 0.8, a 12 dp corner radius, and a 100 px end margin that sets how much of the card
		// stays in view.
		val side = SSideMenu(a, attrs(R.attr.smContentScale to "0.8", R.attr.smMenuBackground to "#ff0000ff",
			R.attr.smCornerRadius to "12dp", R.attr.smMenuMarginEnd to "100px"))
		side.setMenuContent(TextView(a).apply { text = "menu" })
		side.setContent(TextView(a).apply { text = "content" })
		a.show(side, 1000, 1600)
		val states = mutableListOf<Boolean>()
		side.menuStateListener = object : SSideMenu.SSideMenuStateListener {
			override fun onStateChanged(isOpen: Boolean) { states += isOpen }
		}
		assertEquals("menu", (side.getMenuView() as TextView).text)
		assertEquals("content", (side.getContentView() as TextView).text)
		// smMenuBackground becomes a ColorDrawable on menuParent.
		assertEquals(0xff0000ff.toInt(), (side.menuParent.background as ColorDrawable).color)

		side.open()
		idle()
		val card = side.findViewById<CardView>(R.id.contentCard)!!
		assertEquals(listOf(true), states)
		assertEquals(0.8f, card.scaleX, 0.001f)
		// the card slides right, leaving contentSmallWidth (the 100 px end margin) of it in view
		assertEquals(1000 - 100 - 1000 * 0.8f * 0.25f, card.translationX, 1f)
		assertEquals(SFragmentActivity.dpToPx(a, 12).toFloat(), card.radius, 0.5f)
		// The menu is fully opaque while open.
		assertEquals(1f, side.menuParent.alpha, 0.001f)

		// Each toggle flips the state and reports it; closing brings translation back to 0 and
		// scale back to 1.
		side.toggle()
		idle()
		assertEquals(listOf(true, false), states)
		assertEquals(0f, card.translationX, 0.5f)
		assertEquals(1f, card.scaleX, 0.001f)
		side.toggle()
		idle()
		assertEquals(listOf(true, false, true), states)
	}

	@Test
	fun dragOpensThenAFragmentOrViewIsShownAndTheMenuCloses() {
		val a = host()
		val side = a.show(SSideMenu(a))
		val states = mutableListOf<Boolean>()
		side.menuStateListener = object : SSideMenu.SSideMenuStateListener {
			override fun onStateChanged(isOpen: Boolean) { states += isOpen }
		}
		// A drag along y 500 from x 5 to x 500 on the opener view is enough to open the menu; the
		// listener then gets true once.
		side.findViewById<View>(R.id.fragmentContentOpener)!!.drag(500f, 5f, 60f, 200f, 400f, 500f)
		idle()
		assertEquals(listOf(true), states)

		// openFragment puts the fragment's view into the content and closes the menu, so false
		// follows true.
		side.openFragment(a.supportFragmentManager, PageFragment())
		idle()
		assertEquals("page", (side.getContentView() as TextView).text)
		assertEquals(listOf(true, false), states)

		val view = TextView(a).apply { text = "view" }
		// openView uses the given instance itself as the content, as assertSame shows.
		side.openView(view)
		assertSame(view, side.getContentView())
	}
}
