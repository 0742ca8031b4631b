/*
 * Tests SFloatingMenu built from a menu resource: one menu button, then a button and a label for
 * each item. Opening the menu shows the items stacked above the button. A click on an item closes
 * the menu and delivers the MenuItem, to the activity while no listener is set and to the listener
 * once one is. The second test generates the menu on a ConstraintLayout, checks its corner
 * placement, and checks that replacing the menu while it is open lets the old items close before
 * they are removed.
 */
package com.alletia.sbaseobjects

import android.app.Application
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alletia.sbaseobjects.objects.SFragmentActivity
import com.alletia.sbaseobjects.views.SFloatingMenu
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SFloatingMenuTest {

	/**
	 * Direct children in index order, which the destructuring and the index lookups below depend
	 * on.
	 */
	private fun SFloatingMenu.views() = (0 until childCount).map { getChildAt(it) }

	@Test
	fun menuFromLayoutOpensAndDeliversClicks() {
		val a = host()
		val root = a.show(ConstraintLayout(a))
		val menu = SFloatingMenu(a, attrs(R.attr.sfmMenu to "@menu/demo_floating_menu", R.attr.sfmButtonColor to "#ff0000ff"))
		root.addView(menu, ConstraintLayout.LayoutParams(600, 900))
		idle()
		// attachTo(a) links the menu to the host activity; without a menu listener, item clicks
		// then appear in a.optionsItems.
		menu.attachTo(a)
		// the menu button, then a (button, label) pair per item
		val (more, add, addLabel, edit) = menu.views()
		assertEquals(7, menu.childCount)
		assertEquals(listOf("Add", "Edit", "Delete"), menu.views().filterIsInstance<TextView>().map { it.text.toString() })
		assertEquals(0xff0000ff.toInt(), more.backgroundTintList!!.defaultColor)
		// Item views start INVISIBLE, so they keep their layout slots before the menu is opened.
		assertEquals(View.INVISIBLE, add.visibility)

		more.performClick()
		idle()
		assertEquals(View.VISIBLE, add.visibility)
		assertEquals(View.VISIBLE, addLabel.visibility)
		// Each item sits above the previous one: Add above the menu button, Edit above Add.
		assertTrue(add.bottom <= more.top && edit.bottom <= add.top)
		edit.performClick()
		idle()
		// With no listener the activity receives the MenuItem, and the click also closes the menu.
		assertEquals(listOf("Edit"), a.optionsItems.map { it.title.toString() })
		assertEquals(View.INVISIBLE, edit.visibility)

		val picked = mutableListOf<MenuItem>()
		menu.setMenuListener { picked += it }
		more.performClick()
		idle()
		// Index 6 is the Delete label (1 + 2 × 2 + 1), so a tap on a label also picks the item,
		// and it now goes to the listener instead of the activity.
		menu.views()[6].performClick()
		idle()
		assertEquals(listOf("Delete"), picked.map { it.title.toString() })

		// removeMenu drops every item view and hides the remaining menu button with GONE.
		menu.removeMenu()
		idle()
		assertEquals(listOf(more), menu.views())
		assertEquals(View.GONE, more.visibility)
	}

	@Test
	fun generatedOnAConstraintLayout() {
		val a = host()
		val root = a.show(ConstraintLayout(a), 1000, 1500)
		val menu = SFloatingMenu.generateOn(a, root)
		menu.setMenu(R.menu.demo_floating_menu)
		idle()
		val margin = SFragmentActivity.dpToPx(a, 16)
		// generateOn anchors the menu to the root's bottom-end corner with a 16 dp margin on both
		// axes.
		assertEquals(root.width - margin, menu.right)
		assertEquals(root.height - margin, menu.bottom)

		// a new menu while open: the items close first, then the new ones replace them
		menu.getChildAt(0).performClick()
		idle()
		// While the close animation runs, all 7 children are still present; only after idle() is
		// the menu button left alone.
		menu.setMenu(0, closeAnimated = true)
		assertEquals(7, menu.childCount)
		idle()
		assertEquals(1, menu.childCount)

		menu.setMenu(R.menu.demo_floating_menu)
		idle()
		menu.getChildAt(0).performClick()
		idle()
		// After the menu is reopened, child 1 is the Add button, and its click reaches the
		// activity.
		menu.getChildAt(1).performClick()
		idle()
		assertEquals(listOf("Add"), a.optionsItems.map { it.title.toString() })
	}
}
