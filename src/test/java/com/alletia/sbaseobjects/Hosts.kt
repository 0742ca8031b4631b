/*
 * Gives the library tests minimal host activities and shared helpers. host() builds a HostActivity
 * through create to resume, show() adds a view at a fixed size into its content, and idle()
 * advances the main looper in ten steps so layout, animations and delayed work progress. drag()
 * sends a down, moves and an up at fixed intervals, and setImeShown changes the keyboard state
 * through hidden framework objects reached by reflection.
 */
package com.alletia.sbaseobjects

import android.graphics.Rect
import android.os.Bundle
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.FrameLayout
import com.alletia.sbaseobjects.objects.SFragmentActivity
import com.alletia.sbaseobjects.objects.SKeyboardActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/*
 * Test hosts: plain subclasses of the library's activities, started with Robolectric.buildActivity
 * (no manifest entry needed), and small helpers shared by the tests of this package. Every test
 * class runs with @Config(application = Application::class), so the app's GdpApplication stays out.
 */

class HostActivity : SFragmentActivity() {
	/**
	 * Collects every selected menu item in order; returning true marks each one handled.
	 */
	val optionsItems = mutableListOf<MenuItem>()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The empty FrameLayout becomes the content's first child, which show() adds views into.
		setContentView(FrameLayout(this))
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		optionsItems += item
		return true
	}
}

/** Records SKeyboardActivity's hook calls in the order they come. */
class KeyboardHostActivity : SKeyboardActivity() {
	val hooks = mutableListOf<String>()
	override fun onKeyboardChanged(visible: Boolean) { hooks += "changed $visible" }
	override fun onKeyboardOpen() { hooks += "open" }
	override fun onKeyboardClosed() { hooks += "closed" }
}

fun host(): HostActivity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

/** Adds view to the activity's content at w x h px and lets it lay out. */
fun <V : View> HostActivity.show(view: V, w: Int = 1080, h: Int = 1920): V {
	(findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).addView(view, ViewGroup.LayoutParams(w, h))
	// Idling after adding the view lets it measure and lay out at w x h before the caller reads
	// it.
	idle()
	return view
}

/** Runs the main looper through ms of animations and posted work. */
fun idle(ms: Long = 2000) {
	// Ten steps of ms/10 each, so chained posts and animation frames each get a turn: the default
	// 2000 ms runs as ten 200 ms steps.
	repeat(10) { ShadowLooper.idleMainLooper(ms / 10, TimeUnit.MILLISECONDS) }
}

/** The AttributeSet a layout would give: attr to its XML text ("#ff0000", "8dp", "@menu/x"). */
fun attrs(vararg pairs: Pair<Int, String>): AttributeSet = Robolectric.buildAttributeSet().apply {
	pairs.forEach { (attr, value) -> addAttribute(attr, value) }
}.build()

/** A finger gesture on view: down at the first x, moves through the others, up at the last (y fixed). */
fun View.drag(y: Float, vararg xs: Float, stepMs: Long = 20) {
	val t0 = SystemClock.uptimeMillis()
	xs.forEachIndexed { i, x ->
		val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; xs.size - 1 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
		// All events share t0 as down time and advance stepMs apart: at 20 ms per step, going from
		// 900 to 600 moves 15 px per ms.
		dispatchTouchEvent(MotionEvent.obtain(t0, t0 + i * stepMs, action, x, y, 0))
	}
}

/**
 * Plays the system's part when the soft keyboard shows or hides: the IME source of the window's
 * insets state becomes (in)visible and the window lays out again, as after a real IME change.
 */
fun android.app.Activity.setImeShown(shown: Boolean) {
	val decor = window.decorView
	val root = decor.parent
	// The decor's parent is the window's root, whose insets controller and state are only
	// reachable by reflection.
	val controller = root.javaClass.getMethod("getInsetsController").invoke(root)
	val state = controller.javaClass.getMethod("getState").invoke(controller)
	// Gets the IME source of the insets state, creating it if absent.
	val source = state.javaClass.getMethod("getOrCreateSource", Int::class.java, Int::class.java)
		.invoke(state, 0x1ee, WindowInsets.Type.ime())
	source.javaClass.getMethod("setVisible", Boolean::class.java).invoke(source, shown)
	// The IME frame covers the bottom half of the decor: for a 1920 px tall window, from 960 down.
	source.javaClass.getMethod("setFrame", Rect::class.java).invoke(source, Rect(0, decor.height / 2, decor.width, decor.height))
	// Clearing the cached insets makes the next layout compute and dispatch new ones that include
	// the IME change.
	root.javaClass.getDeclaredField("mLastWindowInsets").apply { isAccessible = true }.set(root, null)
	decor.requestLayout()
	// A 200 ms idle lets that layout and the keyboard listeners run before the caller checks them.
	idle(200)
}
