/*
 * Checks colour mixing and contrast, and the animation of a view's background tint. It also checks
 * colours and drawables read from the activity's theme, AlertDialog builder shortcuts for buttons
 * and a transparent background, and replaceFragment swapping the fragment held by a container.
 * ContainerActivity gives the fragment test a FrameLayout with a fixed id to use as that
 * container.
 */
package com.alletia.skotlinextensions

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.alletia.gdp.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A screen with one container for fragments. */
class ContainerActivity : HostActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The layout is built in code, so the container id is set here, and CONTAINER is the id
		// the test passes to replaceFragment.
		setContentView(FrameLayout(this).apply { id = CONTAINER })
	}

	companion object { const val CONTAINER = 0x7f0affff }
}

/** ColorExtensions, ContextExtensions (theme values), DialogExtensions and FragmentExtensions. */
@RunWith(RobolectricTestRunner::class)
class ViewExtensionsTest {
	@Test
	fun mixesContrastsAndAnimatesColours() {
		// a quarter of blue into red
		assertEquals(Color.argb(255, 191, 0, 64), Color.RED.mixColor(Color.BLUE, 0.25f))
		assertEquals(Color.BLACK, Color.WHITE.contrastColor)
		// Light white gets black as its contrast, and dark blue gets white.
		assertEquals(Color.WHITE, Color.BLUE.contrastColor)
		assertEquals(0xFF1B2A4E.toInt(), appContext.getColorCompat(R.color.colorPrimary))

		val view = View(appContext).apply { backgroundTintList = ColorStateList.valueOf(Color.RED) }
		var done = false
		view.animateBackgroundTint(Color.BLUE, 200) { done = true }
		// The animation runs on the main looper; idling it for 300 ms lets the 200 ms animation
		// finish and call its end block.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
		assertTrue(done)
		assertEquals(Color.BLUE, view.backgroundTintList?.defaultColor)
	}

	@Test
	fun readsTheThemesColoursAndDrawables() {
		val activity = launch(HostActivity::class.java)
		assertEquals(0xFF1B2A4E.toInt(), activity.getThemeAttrColor(R.attr.colorPrimary))
		assertNotNull(activity.getThemeAttrDrawable(android.R.attr.selectableItemBackground))
		// an attribute the theme doesn't set
		assertEquals(0, activity.getThemeAttrColor(R.attr.sbgXAxisColor))
		assertNull(activity.getThemeAttrDrawable(R.attr.sbgXAxisColor))
	}

	@Test
	fun dialogButtonsRunTheirActionsAndTheBackgroundGoes() {
		val activity = launch(HostActivity::class.java)
		val pressed = mutableListOf<String>()
		val dialog = AlertDialog.Builder(activity).setMessage("Empty the basket?")
			.positive("Empty") { pressed += "yes" }
			.negative(android.R.string.cancel) { pressed += "no" }
			.show()
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		// The button's click is handed on through the main looper, so the looper is idled before
		// pressed is checked.
		idleMain()
		assertEquals(listOf("yes"), pressed)
		// When negative is given a string resource id, the button shows that string.
		assertEquals(activity.getString(android.R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)

		// removeBackground returns the dialog as a nullable value, which lets it chain onto
		// create(); once shown, the window's background should be a transparent ColorDrawable.
		val bare = AlertDialog.Builder(activity).setMessage("Saved").create().removeBackground()!!
		bare.show()
		assertEquals(Color.TRANSPARENT, (bare.window!!.decorView.background as ColorDrawable).color)
	}

	@Test
	fun replaceFragmentSwapsTheContainersFragment() {
		val manager = launch(ContainerActivity::class.java).supportFragmentManager
		val second = Fragment()
		manager.replaceFragment(ContainerActivity.CONTAINER, Fragment(), "first")
		// Running the pending transaction at once puts the first fragment in place before it is
		// replaced.
		manager.executePendingTransactions()
		manager.replaceFragment(ContainerActivity.CONTAINER, second, "second")
		manager.executePendingTransactions()
		assertSame(second, manager.findFragmentById(ContainerActivity.CONTAINER))
		// The replaced fragment is gone, so its tag no longer finds anything.
		assertNull(manager.findFragmentByTag("first"))
		// no container: the transaction can't be built
		assertNull(manager.replaceFragment(0, Fragment()))
	}
}
