/*
 * Small standalone extensions for Compose screens on Android: orientation checks, click and
 * scroll-position modifiers, converting styled text into an AnnotatedString, colour and plural
 * lookups, forcing the app locale, and scroll-driven alpha. The typewriter-style text helpers work
 * together: autocompleteTo runs inside the block passed to backgroundUnit, first shrinking the
 * string with reduceToLength and then growing it with completeTo. Once the text matches,
 * onComplete runs through main. The animateTo overloads write ValueAnimator frames into a
 * MutableState so Compose readers recompose.
 */
package com.alletia.scomposecomponents.components

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.ColorRes
import androidx.annotation.PluralsRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import com.alletia.skotlinextensions.backgroundUnit
import com.alletia.skotlinextensions.color
import com.alletia.skotlinextensions.main
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.delay

@Composable
fun isLandscape(): Boolean = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

fun Modifier.noRippleClickable(onClick: () -> Unit) = composed {
    // remember keeps one interaction source across recompositions, and a null indication means a
    // press shows no ripple or other visual feedback.
    clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
        onClick()
    }
}

fun Modifier.onScrolledPast(onUpdate: (Boolean) -> Unit): Modifier = composed {
    // The remembered flag makes onUpdate fire only when the state changes, not on every layout
    // pass.
    var didScroll by remember { mutableStateOf(false) }
    onGloballyPositioned {
        val yPos = it.positionInRoot().y
        // A negative y means the element's top has moved above the root's top edge. For example, y
        // going from 5 to -10 reports true once, and returning to 0 reports false once.
        if (yPos < 0) {
            if (!didScroll) {
                didScroll = true
                onUpdate(true)
            }
        } else if (didScroll) {
            didScroll = false
            onUpdate(false)
        }
    }
}

fun Spanned.toAnnotatedString(): AnnotatedString = buildAnnotatedString {
    append(this@toAnnotatedString.toString())
    // Every span is requested, but only bold, italic, underline and foreground-colour spans are
    // mapped. Any other span type, or a StyleSpan with a different style, adds nothing.
    getSpans(0, length, Any::class.java).forEach { span ->
        val start = getSpanStart(span)
        val end = getSpanEnd(span)
        when (span) {
            is StyleSpan -> when (span.style) {
                Typeface.BOLD -> addStyle(SpanStyle(fontWeight = FontWeight.Bold), start, end)
                Typeface.ITALIC -> addStyle(SpanStyle(fontStyle = FontStyle.Italic), start, end)
                Typeface.BOLD_ITALIC -> addStyle(SpanStyle(fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic), start, end)
            }
            is UnderlineSpan -> addStyle(SpanStyle(textDecoration = TextDecoration.Underline), start, end)
            is ForegroundColorSpan -> addStyle(SpanStyle(color = Color(span.foregroundColor)), start, end)
        }
    }
}

fun Context.getComposeColor(@ColorRes colorResourceId: Int): Color {
    return Color(color(colorResourceId))
}

fun MutableState<String>.autocompleteTo(content: String, delay: Long = 32L, onComplete: () -> Unit = {}) = backgroundUnit {
    // Example: value "cart" and content "cat" share the root "ca" (i = 2), so the text shrinks to
    // "ca" and then grows to "cat". If value is already a prefix, only the growing step runs.
    if (!content.startsWith(value)) {
        // find common root
        var i = 0
        while (value.length > i && content.length > i && value[i] == content[i]) {
            i++
        }
        // reduce from most far away to common root
        reduceToLength(i, delay)
    }
    completeTo(content, delay)
    main { onComplete() }
}

private suspend fun MutableState<String>.completeTo(content: String, delay: Long = 32L) {
    // Each step appends the content character at the current length, so value must already be a
    // prefix of content; the shrinking step ensures this.
    while (value.length < content.length) {
        value += content[value.length]
        delay(delay)
    }
}

suspend fun MutableState<String>.reduceToLength(length: Int, delay: Long = 32L) {
    while (value.length > length) {
        // Each step drops up to two trailing characters, never going below the target length.
        value = if (value.length == 1) "" else value.substring(0, maxOf(length, value.length - 2))
        delay(delay)
    }
}

fun MutableState<Int>.animateTo(target: Int, duration: Long = 300L, interpolator: TimeInterpolator = AccelerateDecelerateInterpolator()) {
    // Each animation frame writes the interpolated value into the state. The animator is not
    // returned, so callers cannot stop it.
    val animator = ValueAnimator.ofInt(value, target)
    animator.duration = duration
    animator.interpolator = interpolator

    animator.addUpdateListener { value = animator.animatedValue as Int }

    animator.start()
}

fun MutableState<Float>.animateTo(target: Float, duration: Long = 300L, interpolator: TimeInterpolator = AccelerateDecelerateInterpolator()) {
    val animator = ValueAnimator.ofFloat(value, target)
    animator.duration = duration
    animator.interpolator = interpolator

    animator.addUpdateListener { value = animator.animatedValue as Float }

    animator.start()
}

fun Activity.configAppLanguage(forcedLanguage: String) {
    val locale = Locale(forcedLanguage)
    Locale.setDefault(locale)
    val config = resources.configuration
    config.setLocale(locale)
    resources.updateConfiguration(config, resources.displayMetrics)
    // The updated configuration is handed straight to the activity's own handler, so it can react
    // to the new locale.
    onConfigurationChanged(config)
}

@Composable
fun quantityStringResource(@PluralsRes id: Int, quantity: Int, vararg formatArgs: Any): String {
    return LocalContext.current.resources.getQuantityString(id, quantity, *formatArgs)
}

/**
 * Gives 0 at the very top and rises linearly to 1 at maxScroll pixels; for example, an offset of
 * 60 with maxScroll 240 gives 0.25. Once the first item is off screen, it stays at 1. A maxScroll
 * of 0 skips the division and returns 1.
 */
fun LazyListState.alphaFromScroll(maxScroll: Int = 240): Float {
    return when {
        firstVisibleItemIndex > 0 -> 1f
        abs(firstVisibleItemScrollOffset) < maxScroll -> abs(firstVisibleItemScrollOffset).toFloat() / maxScroll
        else -> 1f
    }
}

/**
 * For a Context that is not an Activity, this does nothing.
 */
fun Context.onBackPressed() {
    (this as? Activity)?.onBackPressed()
}
