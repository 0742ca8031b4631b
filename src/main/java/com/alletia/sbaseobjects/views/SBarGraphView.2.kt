package com.alletia.sbaseobjects.views

import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Rect
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import java.math.BigDecimal
import java.text.DecimalFormat
import kotlin.math.roundToInt

private const val TAG = "SBarGraphView"

fun ConstraintLayout.cloneSet(
    onTransitionDone: () -> Unit = {},
    onReady: ConstraintSet.() -> Unit
) = animateSetChanges(
    animationDuration = 0,
    onTransitionDone = onTransitionDone,
    onReady = onReady
)

fun ConstraintLayout.animateSetChanges(
    animationDuration: Long = 200,
    interpolator: TimeInterpolator? = null,
    onTransitionDone: (() -> Unit)? = null,
    usingTransition: TransitionSet? = null,
    onReady: ConstraintSet.() -> Unit = {}
) {
    // The set is cloned from the current layout so that onReady only has to describe what changes;
    // constraints it leaves alone stay as they are.
    val newSet = ConstraintSet()
    newSet.clone(this)
    onReady.invoke(newSet)
    // A duration of 0 or less applies the set at once with no transition, so the done callback is
    // run directly below instead of from the transition's end.
    if (animationDuration > 0) {
        val transition = usingTransition ?: SimultaneousTransition()
        interpolator?.let {
            transition.interpolator = it
        }
        onTransitionDone?.let {
            transition.onEnd(it)
        }
        transition.duration = animationDuration

        // beginDelayedTransition has to run before applyTo, so the transition sees the old
        // constraints and animates toward the new ones.
        TransitionManager.beginDelayedTransition(this, transition)
    }
    newSet.applyTo(this)

    if (animationDuration <= 0) onTransitionDone?.invoke()
}

fun View.dpToPx(dp: Int): Int {
    return context.dpToPx(dp)
}

/**
 * A null context gives 0 px. For example, 32 dp at a density of 2.0 is 64 px, rounded to the
 * nearest int.
 */
fun Context?.dpToPx(dp: Int): Int {
    if (this == null) return 0
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics
    ).roundToInt()
}

private fun toCurrency(number: String, currency: String = ""): String {
    return try {
        toCurrency(number.toDouble(), currency)
    } catch (e: Exception) {
        Log.e(TAG, "Error: ${e.localizedMessage}", e)
        // When the text does not parse as a number, it is returned unformatted, with the currency
        // appended if one was given.
        if (currency.isEmpty()) number else "$number $currency"
    }

}

private fun toCurrency(number: Int, currency: String = ""): String {
    return toCurrency(number.toDouble(), currency)
}

private fun toCurrency(number: Double, currency: String = "", places: Int = 2): String {
    val result = round(number, places)
    return if (currency.isEmpty()) result else "$result $currency"
}

private fun toCurrency(number: Float, currency: String = "", places: Int = 2): String {
    return toCurrency(number.toDouble(), currency, places)
}

/**
 * Whole values drop their fraction: 3.0 gives "3", while 3.5 stays "3.5".
 */
private fun roundIfNeeded(d: Double): String {
    val result =
        if (d == d.roundToInt().toDouble()) d.roundToInt()
        else d
    return "$result"
}

@Suppress("RegExpRedundantEscape")
internal fun round(value: Double, places: Int): String {
    // A negative places value skips formatting and returns the plain Double text.
    if (places < 0) return value.toString()

    var negative = false
    if (value < 0) {
        negative = true
    }
    val m = DecimalFormat("###,###.##")
    // The value is built from its decimal string rather than the raw double, so rounding works on
    // the digits as printed.
    var bd = BigDecimal(value.toString())
    bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP)
    var x = bd.toDouble().toString()

    val y = x.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray() // split on literal .
    //y[0] is the characters (count) before the separator,
    // y[1] is the characters (count) after the separator
    var temp: String = m.format(y[0].toDouble())
    // The output uses ',' as the decimal mark and the locale grouping from DecimalFormat for the
    // integer part. For example, 1234.5 with 2 places gives "1,234,50" in a locale whose grouping
    // separator is ','.
    var formatted = "$temp,${y[1]}"

    // Double.toString drops trailing zeros, so 2.10 comes back as "2.1"; zeros are padded back up
    // to the requested places.
    if (y[1].length < places) {//missing decimals - add zeros
        val qtd = places - y[1].length
        if (qtd > 0) {
            for (i in 0 until qtd) {
                y[1] += "0"
            }
        }
        formatted = "$temp,${y[1]}"
    } else if (places == 0) {
        formatted = temp
    }
    // A sign is added only when the formatting has not already kept one.
    if (negative && !formatted.contains("-")) {
        formatted = "-$formatted"
    }
    return formatted
}

private fun View.getViewParams(rootView: ViewGroup): IntArray {
    val r = Rect()
    getDrawingRect(r)// Rect's height and width is view's height and width results in getDrawingRect is always 0,0.
    rootView.offsetDescendantRectToMyCoords(
        this,
        r
    ) // this will find the top and left of view and return the offset position results in r => Rect
    // The result is ordered width, height, left, top, relative to rootView, and the callers below
    // index into it in that order.
    return intArrayOf(width, height, r.left, r.top)
}

private fun View.getViewParamsObject(rootView: ViewGroup): ViewParams {
    val arr = getViewParams(rootView)
    return ViewParams(arr[0], arr[1], arr[2], arr[3])
}

internal fun View.getPosition(rootView: ViewGroup): SizeAndPosition {
    val arr = getViewParams(rootView)
    return SizeAndPosition(arr[0], arr[1], arr[2], arr[3])
}

private fun View.getStatusbarHeight(): Int {
    val coords = IntArray(2)
    getLocationInWindow(coords)
    return coords[1]
}
