/*
 * Draws a count badge as a Drawable: two same-colored circles near the top-right of its bounds
 * with the number centred in white text. Callers change the number through setCount, which decides
 * whether anything is drawn and invalidates the drawable. The color, paints and text size are
 * resolved lazily from the context on first use.
 */
package com.alletia.sbaseobjects.objects

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.alletia.sbaseobjects.R
import kotlin.math.roundToInt

class NotificationDrawable(private val context: Context, private val colorRes: Int) : Drawable() {

    private val badgeColor: Int by lazy {
        ContextCompat.getColor(context, colorRes)
    }

    private val mBadgePaint: Paint by lazy {
        Paint().apply {
            color = badgeColor
            isAntiAlias = true
            style = Paint.Style.FILL
        }
    }
    /**
     * Same settings as mBadgePaint but used for the larger circle; since both circles share one
     * color they appear as a single disc.
     */
    private val mBadgePaint1: Paint by lazy {
        Paint().apply {
            color = badgeColor
            isAntiAlias = true
            style = Paint.Style.FILL
        }
    }
    private val mTextPaint: Paint by lazy {
        Paint().apply {
            color = Color.WHITE
            typeface = Typeface.DEFAULT
            textSize = mTextSize
            isAntiAlias = true
            textAlign = Paint.Align.CENTER
        }
    }

    private var mCount = 0
    /**
     * Stays false until setCount receives a non-zero count, so a new drawable draws nothing.
     */
    private var mWillDraw = false

    private val mTxtRect = Rect()

    private val mTextSize by lazy {
        context.resources.getDimension(R.dimen.badge_text_size)
    }

    override fun draw(canvas: Canvas) {
        if (!mWillDraw) {
            return
        }

        val text = mCount.toString()

        val bounds = bounds
        val width = (bounds.right - bounds.left).toFloat()
        val height = (bounds.bottom - bounds.top).toFloat()

        // Position the badge in the top-right quadrant of the icon.
        val radius = Math.max(width, height) / 2 / 2
        // Example: 48x48 bounds give radius 12 and centre (40, 7).
        val centerX = width - radius - 1 + 5f
        val centerY = radius - 5f

        // With radius 12, up to two characters gives circles of 19 and 17 pixels, since 18.5 and
        // 16.5 round up; longer text gives 20 and 18.
        if (text.length <= 2) {
            // Draw badge circle.
            canvas.drawCircle(centerX, centerY, (6.5 + radius).roundToInt().toFloat(), mBadgePaint1)
            canvas.drawCircle(centerX, centerY, (radius + 4.5).roundToInt().toFloat(), mBadgePaint)
        } else {
            canvas.drawCircle(centerX, centerY, (7.5 + radius).roundToInt().toFloat(), mBadgePaint1)
            canvas.drawCircle(centerX, centerY, (radius + 5.5).roundToInt().toFloat(), mBadgePaint)
        }

        // Draw badge count text inside the circle.
        mTextPaint.getTextBounds(text, 0, text.length, mTxtRect)
        val textHeight = (mTxtRect.bottom - mTxtRect.top).toFloat()
        // Adds half the measured glyph height because text is drawn from its baseline, which
        // roughly centres the digits vertically.
        val textY = centerY + textHeight / 2.0f

        // Any count longer than two characters, such as 100 or -10, shows the fixed label instead
        // of its digits.
        if (text.length > 2) {
            canvas.drawText("99+", centerX, textY, mTextPaint)
        } else {
            canvas.drawText(text, centerX, textY, mTextPaint)
        }
    }

    /*
    Sets the count (i.e notifications) to display.
     */
    fun setCount(count: Int) {
        mCount = count

        // Only draw a badge if there are notifications.
        mWillDraw = count != 0
        invalidateSelf()
    }

    override fun setAlpha(alpha: Int) {
        // do nothing
    }

    override fun setColorFilter(cf: ColorFilter?) {
        // do nothing
    }

    /**
     * Returns 0, which equals PixelFormat.UNKNOWN.
     */
    override fun getOpacity(): Int = 0
}
