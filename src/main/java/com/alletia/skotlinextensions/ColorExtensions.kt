/*
 * Animates, blends and picks ARGB color ints, and applies animated colors to view tint lists. Each
 * tint helper reads the current tint list, passes its color to animateColor as the start value,
 * and writes every tick back as a single-color ColorStateList. It also runs the callback when the
 * animator ends. animateColor starts the animator itself and returns it, so callers never call
 * start but may keep it to cancel. mixColor and contrastColor work straight from channel values,
 * with no animation.
 */
package com.alletia.skotlinextensions

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.widget.ImageView
import android.view.View
import androidx.annotation.ColorInt
import kotlin.math.roundToInt

/**
 * When imageTintList is null nothing is animated and onAnimationDone is never called. The start
 * color is what the list gives for a null state set, with white as the fallback.
 */
fun ImageView.animateTint(@ColorInt toColor: Int, duration: Long, onAnimationDone: () -> Unit = {}) {
    imageTintList?.getColorForState(null, Color.WHITE)?.let { current ->
        current.animateColor(toColor, duration) { imageTintList = ColorStateList.valueOf(it) }.also { animator ->
            animator.addListener(object: Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    // The listener removes itself before running the callback, so a later run of
                    // the same animator does not call it again.
                    animator.removeListener(this)
                    onAnimationDone()
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}
            })
        }
    }
}

/**
 * Same flow as animateTint, but it reads and writes backgroundTintList and does nothing when that
 * list is null.
 */
fun View.animateBackgroundTint(@ColorInt toColor: Int, duration: Long, onAnimationDone: () -> Unit = {}) {
    backgroundTintList?.getColorForState(null, Color.WHITE)?.let { current ->
        current.animateColor(toColor, duration) { backgroundTintList = ColorStateList.valueOf(it)  }.also { animator ->
            animator.addListener(object: Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    animator.removeListener(this)
                    onAnimationDone()
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}
            })
        }
    }
}

/**
 * Same flow as animateTint, but it reads and writes foregroundTintList and does nothing when that
 * list is null.
 */
fun View.animateForegroundTint(@ColorInt toColor: Int, duration: Long, onAnimationDone: () -> Unit = {}) {
    foregroundTintList?.getColorForState(null, Color.WHITE)?.let { current ->
        current.animateColor(toColor, duration) { foregroundTintList = ColorStateList.valueOf(it) }.also { animator ->
            animator.addListener(object: Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    animator.removeListener(this)
                    onAnimationDone()
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}
            })
        }
    }
}

/**
 * Color animation.
 * @param toColor target color
 * @param duration animation duration in ms
 * @param onAnimated callback of every color tick. You must propagate the color value to whatever you're animating.
 */
fun @receiver:ColorInt Int.animateColor(@ColorInt toColor: Int, duration: Long, onAnimated: (value: Int) -> Unit): ValueAnimator {
    return when {
        // The condition is strictly greater, so only API levels above Lollipop use ofArgb;
        // Lollipop and below take the manual path.
        Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP -> {
            ValueAnimator.ofArgb(this, toColor).apply {
                this.duration = duration
                addUpdateListener { animator ->  onAnimated(animator.animatedValue as Int) }
                start()
            }
        }
        else -> {
            // Without ofArgb, each ARGB channel is interpolated separately.
            val argbFrom = this.colorToHex().let {
                // colorToHex yields "#AARRGGBB", so the substrings hold alpha, red, green and blue
                // in that order. For example, 0x80FF0000 becomes [128, 255, 0, 0].
                arrayOf(
                        it.substring(1,3).hexToLong(),
                        it.substring(3,5).hexToLong(),
                        it.substring(5,7).hexToLong(),
                        it.substring(7).hexToLong()
                )
            }
            val argbTo = toColor.colorToHex().let {
                arrayOf(
                        it.substring(1,3).hexToLong(),
                        it.substring(3,5).hexToLong(),
                        it.substring(5,7).hexToLong(),
                        it.substring(7).hexToLong()
                )
            }
            // Signed per-channel distance from target to start, in A, R, G, B order; red going
            // from 255 to 0 gives -255.
            val argbWeights = argbTo.mapIndexed { index, to -> to - argbFrom[index] }
            ValueAnimator.ofFloat(0f, 1f).apply {
                this.duration = duration
                addUpdateListener {
                    val ratio = it.animatedValue as Float
                    // Each channel is its start plus distance times the animated fraction,
                    // truncated by toLong. Red from 0 to 255 at ratio 0.5 is 127.5, which becomes
                    // 127.
                    val red = (argbFrom[1] + (argbWeights[1] * ratio)).toLong()
                    val green = (argbFrom[2] + (argbWeights[2] * ratio)).toLong()
                    val blue = (argbFrom[3] + (argbWeights[3] * ratio)).toLong()
                    val alpha = (argbFrom[0] + (argbWeights[0] * ratio)).toLong()
                    // Every channel is formatted as two hex digits and parsed back as "#AARRGGBB".
                    val effectiveColor = Color.parseColor("#" + alpha.colorToHex() + red.colorToHex() + green.colorToHex() + blue.colorToHex())
                    onAnimated(effectiveColor)
                }
                start()
            }
        }
    }
}

@ColorInt
fun @receiver:ColorInt Int.mixColor(@ColorInt secondColor: Int, ratioOfOther: Float = .5f): Int {
    // Channels are blended separately through Int.average. A ratioOfOther of 0 keeps this color
    // and 1 gives secondColor. Black and white at 0.5 give 127.5 per channel, rounded to 128,
    // which is 0xFF808080.
    val alpha = Color.alpha(this)
    val red = Color.red(this)
    val green = Color.green(this)
    val blue = Color.blue(this)
    val secondAlpha = Color.alpha(secondColor)
    val secondRed = Color.red(secondColor)
    val secondGreen = Color.green(secondColor)
    val secondBlue = Color.blue(secondColor)
    return Color.argb(alpha.average(secondAlpha, ratioOfOther), red.average(secondRed, ratioOfOther), green.average(secondGreen, ratioOfOther), blue.average(secondBlue, ratioOfOther))
}

/**
 * For example, 200.average(100, 0.25f) gives 200*0.75 + 100*0.25 = 175. Halves round up, so 0.5
 * between 1 and 2 gives 2.
 */
@ColorInt
fun @receiver:ColorInt Int.average(@ColorInt other: Int, percentOfOther: Float) =
        ((this * (1.0f - percentOfOther)) + (other * percentOfOther)).roundToInt()


/**
 * Color.RED gives "#FFFF0000". Negative ints print as their 32-bit pattern, so there are always
 * eight digits.
 */
private fun Int.colorToHex() = String.format("#%08X", this)
/**
 * Meant for channel values from 0 to 255, which give two digits such as "0A".
 */
private fun @receiver:ColorInt Long.colorToHex() = String.format("%02X", this)
/**
 * Parses base-16 text and throws NumberFormatException on non-hex input.
 */
fun String.hexToLong() = toLong(16)


/**
 * Returns the color for the given resource ID.
 */
fun Context.getColorCompat(color: Int) = this.color(color)

val @receiver:ColorInt Int.contrastColor: Int
    get() {
        // Darkness is 1 minus the weighted luma scaled to the range 0..1, and alpha is ignored.
        // White gives 0, so the result is BLACK. Pure blue gives about 0.886, so the result is
        // WHITE.
        val darkness = 1 - (0.299 * Color.red(this) + 0.587 * Color.green(this) + 0.114 * Color.blue(this)) / 255
        return if (darkness < 0.5) Color.BLACK else Color.WHITE
    }

/**
 * Same weighting as Int.average, but without rounding: 2f.average(4f, 0.25f) is 1.5 + 1 = 2.5.
 */
fun Float.average(other: Float, percentOfOther: Float) =
    (this * (1.0f - percentOfOther)) + (other * percentOfOther)
