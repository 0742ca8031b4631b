/*
 * Checks, under Robolectric, that objects put on an Intent or Bundle as JSON extras come back
 * equal, that typed reads of a Bundle (and of a null Bundle) fall back to their defaults, and that
 * addEventToCalendar starts the calendar's event editor with the begin time, title, description
 * and location as extras.
 */
package com.alletia.skotlinextensions

import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** IntentExtensions (objects as JSON extras, typed Bundle reads) and CalendarExtensions (the event editor's intent). */
@RunWith(RobolectricTestRunner::class)
class IntentExtensionsTest {
	/**
	 * A data class, so the equality checks after the JSON round trip compare fields rather than
	 * identity.
	 */
	data class Line(val id: Int, val name: String)

	@Test
	fun objectsTravelAsJsonExtras() {
		val intent = Intent().apply {
			putJson("lines", listOf(Line(1, "milk"), Line(2, "bread")))
			// A null object is not stored at all, as the hasExtra check below expects.
			putJson("nothing", null)
			putExtra("broken", "{not json")
		}
		assertEquals(listOf(Line(1, "milk"), Line(2, "bread")), intent.getJson<List<Line>>("lines"))
		assertFalse(intent.hasExtra("nothing"))
		/**
		 * The text under "broken" is not valid JSON, so getJson is expected to give null rather
		 * than throw.
		 */
		assertNull(intent.getJson<Line>("broken"))

		val bundle = Bundle().apply { putJson("line", Line(3, "eggs")); put("qty", 2); put("weight", 1.5); put("id", 9L) }
		assertEquals(Line(3, "eggs"), bundle.getJson<Line>("line"))
		assertEquals(listOf(2, 1.5, false), listOf(bundle.getIntExtra("qty", 0), bundle.getDouble("weight"), bundle.hasExtra("id")))
		val none: Bundle? = null
		/**
		 * Every read on a null Bundle gives back the default it was passed: "-", 0 and true.
		 */
		assertEquals(listOf<Any>("-", 0, true), listOf(none.getStringExtra("x", "-"), none.getIntExtra("x", 0), none.getBooleanExtra("x", true)))
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, Intent().fromApplication().flags)
	}

	@Test
	fun addEventToCalendarOpensTheFilledInEventEditor() {
		val activity = launch(HostActivity::class.java)
		activity.addEventToCalendar(1_710_000_000_000, "Delivery", "Order 42", "Main St 1")
		// The editor's intent is read from the activity's shadow, so no calendar app has to be
		// installed for the test.
		val editor = shadowOf(activity).nextStartedActivity
		assertEquals(listOf(Intent.ACTION_EDIT, "vnd.android.cursor.item/event"), listOf(editor.action, editor.type))
		assertEquals(1_710_000_000_000, editor.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
		assertEquals(listOf("Delivery", "Order 42", "Main St 1"), listOf(CalendarContract.Events.TITLE,
			CalendarContract.Events.DESCRIPTION, CalendarContract.Events.EVENT_LOCATION).map { editor.getStringExtra(it) })
	}
}
