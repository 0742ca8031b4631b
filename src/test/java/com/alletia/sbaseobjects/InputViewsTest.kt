/*
 * Tests the library's input views inside a HostActivity. STextInputLayout keeps a placeholder
 * space in an empty field and switches hints as the field gains or loses focus or text.
 * SProgressBar takes its tint from an attribute or from code. SPasswordEditText has a hint, a text
 * colour, an eye toggle, text access and an editor action. Views get attribute sets from attrs()
 * as a layout would give them, go on screen through show(), and each change that depends on layout
 * or posted work is followed by idle().
 */
package com.alletia.sbaseobjects

import android.app.Application
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import com.alletia.sbaseobjects.views.SPasswordEditText
import com.alletia.sbaseobjects.views.SProgressBar
import com.alletia.sbaseobjects.views.STextInputLayout
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InputViewsTest {

	/**
	 * A getter, so each use builds a fresh AttributeSet. The tests show the plain hint while the
	 * field is focused and empty, and hintWithText while it holds text or the placeholder space.
	 */
	private val hintAttrs get() = attrs(android.R.attr.hint to "Email", R.attr.hintWithText to "Your email", R.attr.hintAlwaysVisible to "true")

	@Test
	fun textInputLayoutHints() {
		val a = host()
		val column = a.show(LinearLayout(a).apply { orientation = LinearLayout.VERTICAL })
		// as inflated from a layout: the field is added before the layout is on screen
		val field = TextInputEditText(a)
		val til = STextInputLayout(a, hintAttrs).apply { addView(field) }
		val other = EditText(a)
		column.addView(til)
		column.addView(other)
		idle()
		// an empty field keeps a placeholder space, so the hint floats and reads hintWithText
		assertEquals(" ", field.text.toString())
		assertEquals("Your email", til.hint)
		// Focus clears the placeholder, so an empty focused field shows the plain hint.
		field.requestFocus()
		assertEquals("", field.text.toString())
		assertEquals("Email", til.hint)
		field.setText("me@shop.example")
		assertEquals("Your email", til.hint)
		field.setText("")
		// Moving focus away from an empty field puts the placeholder space back.
		other.requestFocus()
		assertEquals(" ", field.text.toString())

		// built in code and put on screen first, the field added afterwards
		val late = STextInputLayout(a, hintAttrs)
		column.addView(late)
		idle()
		val lateField = TextInputEditText(a)
		late.addView(lateField)
		idle()
		// A field added after the layout is attached still gets the placeholder and the floating
		// hint.
		assertEquals(" ", lateField.text.toString())
		assertEquals("Your email", late.hint)

		// put on screen again, a field that holds text keeps it
		field.setText("me@shop.example")
		column.removeView(til)
		column.addView(til)
		idle()
		assertEquals("me@shop.example", field.text.toString())
	}

	/** The colour filter of the drawable shown now (a spinner is a container of animations). */
	private fun Drawable.filter() = current.colorFilter

	@Test
	fun progressBarColor() {
		val a = host()
		// In the horizontal style both the indeterminate drawable and the progress layer, index 2
		// of the layer list, get an SRC_IN filter of the progressColor value.
		val bar = SProgressBar(a, attrs(R.attr.progressColor to "#ffff0000"), android.R.attr.progressBarStyleHorizontal)
		val red = PorterDuffColorFilter(0xffff0000.toInt(), PorterDuff.Mode.SRC_IN)
		assertEquals(red, bar.indeterminateDrawable.filter())
		assertEquals(red, (bar.progressDrawable as LayerDrawable).getDrawable(2).colorFilter)

		// The default style is a spinner; setProgressColor tints it after it is on screen.
		val spinner = a.show(SProgressBar(a), 100, 100)
		spinner.setProgressColor(0xff00ff00.toInt())
		assertEquals(PorterDuffColorFilter(0xff00ff00.toInt(), PorterDuff.Mode.SRC_IN), spinner.indeterminateDrawable.filter())
	}

	@Test
	fun passwordField() {
		val a = host()
		val p = a.show(SPasswordEditText(a, attrs(R.attr.stPasswordVisibilityEnabled to "true", R.attr.stHint to "Password",
			R.attr.stTextColor to "#ff112233")), 800, 150)
		// The view holds the EditText first and the eye toggle second.
		val et = p.getChildAt(0) as EditText
		val eye = p.getChildAt(1)
		// Only the variation bits are compared, masked out of inputType's class and flags.
		fun variation() = et.inputType and InputType.TYPE_MASK_VARIATION
		assertEquals("Password", p.hint.toString())
		assertEquals(0xff112233.toInt(), et.currentTextColor)
		assertEquals(View.VISIBLE, eye.visibility)
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, variation())
		assertEquals(true, p.isEmpty())

		p.setText("secret")
		// The caret is set at 3 to check that switching visibility keeps the selection.
		et.setSelection(3)
		eye.performClick()
		idle()
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, variation())
		assertEquals(3, et.selectionStart)
		// The same state the eye flips, turned back to hidden from code.
		p.togglePasswordVisibility()
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, variation())
		assertEquals("secret", p.string)
		assertFalse(p.isEmpty())

		var done = 0
		// The listener returns true to mark the action handled; one DONE gives one call.
		p.setOnEditorAction { done++; true }
		et.onEditorAction(EditorInfo.IME_ACTION_DONE)
		assertEquals(1, done)

		// built in code: no eye unless enabled from a layout
		val plain = a.show(SPasswordEditText(a, null), 800, 150)
		// With null attrs the hint is empty; setting hint reaches the inner EditText, and setText
		// also takes a string resource.
		assertEquals("", plain.hint.toString())
		plain.hint = "PIN"
		plain.setText(R.string.app_name)
		assertEquals(View.GONE, plain.getChildAt(1).visibility)
		assertEquals("PIN", (plain.getChildAt(0) as EditText).hint.toString())
		assertEquals(a.getString(R.string.app_name), plain.string)
	}
}
