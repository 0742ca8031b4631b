/*
 * Tints a ProgressBar with one color: setProgressColor filters the indeterminate drawable and the
 * third layer of the progress drawable with SRC_IN, so each keeps its shape but takes the given
 * color. The constructors that receive attributes run readAttrs, which first applies blue and then
 * any progressColor attribute, so a later call to setProgressColor overrides both.
 */
package com.alletia.sbaseobjects.views

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.annotation.ColorInt
import com.alletia.sbaseobjects.R
import com.alletia.sbaseobjects.tools.color

class SProgressBar : ProgressBar {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttrs(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttrs(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttrs(context, attrs)
    }

    /**
     * Expects progressDrawable, when set, to be a LayerDrawable with at least three layers; only
     * the layer at index 2 is tinted and the others keep their colors.
     */
    fun setProgressColor(@ColorInt color: Int) {
        indeterminateDrawable?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        progressDrawable?.let { drawable ->
            (drawable as LayerDrawable).getDrawable(2)
                .setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    private fun readAttrs(context: Context, attrs: AttributeSet?) {
        // Blue goes on before attributes are read, so a view with no progressColor attribute, or
        // with null attrs, still ends up blue.
        setProgressColor(Color.BLUE)

        attrs?.let {
            val typedArray: TypedArray = context.theme.obtainStyledAttributes(
                attrs, R.styleable.SProgressBar, 0, 0
            )

            val count = typedArray.indexCount
            for (i in 0 until count) {
                when (val index = typedArray.getIndex(i)) {
                    R.styleable.SProgressBar_progressColor -> {
                        val color = typedArray.color(context, index) ?: Color.BLUE
                        setProgressColor(color)
                    }
                }
            }
            typedArray.recycle()
        }
    }
}
