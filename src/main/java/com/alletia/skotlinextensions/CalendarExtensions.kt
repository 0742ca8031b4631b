/*
 * Opens the calendar's event editor prefilled with a start time in milliseconds since the epoch
 * and a title, plus a description and location only when given. If no activity accepts the intent,
 * the exception is caught and nothing opens.
 */
package com.alletia.skotlinextensions

import android.content.Context
import android.content.Intent
import android.provider.CalendarContract

fun Context.addEventToCalendar(timestamp: Long, title: String, subtitle: String? = null, location: String? = null) {
    val intent = Intent(Intent.ACTION_EDIT)
    intent.type = "vnd.android.cursor.item/event"
    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, timestamp)
    intent.putExtra(CalendarContract.Events.TITLE, title)
    subtitle?.let {
        intent.putExtra(CalendarContract.Events.DESCRIPTION, it)
    }
    location?.let {
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, it)
    }
    try {
        startActivity(intent)
    } catch (e: Exception) {
        elog(e, javaClass.simpleName ?: "Unknown")
    }
}
