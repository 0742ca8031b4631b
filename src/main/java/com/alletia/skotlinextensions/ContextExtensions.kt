/*
 * Resolves a single theme attribute to a color or a drawable through a styled-attribute array. The
 * array is recycled in finally, so it is released even when the read throws.
 */
package com.alletia.skotlinextensions

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

@ColorInt
fun Context.getThemeAttrColor(@AttrRes colorAttr: Int) =
    obtainStyledAttributes(null, intArrayOf(colorAttr)).run {
        try {
            // Index 0 is the only requested attribute. 0 (transparent) comes back when the
            // attribute has no value.
            getColor(0, 0)
        } finally {
            recycle()
        }
    }

fun Context.getThemeAttrDrawable(@AttrRes drawableAttr: Int): Drawable? =
        obtainStyledAttributes(null, intArrayOf(drawableAttr)).run {
            try {
                getDrawable(0)
            } finally {
                recycle()
            }
        }
