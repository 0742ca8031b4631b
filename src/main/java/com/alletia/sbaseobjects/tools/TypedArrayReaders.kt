package com.alletia.sbaseobjects.tools

import android.content.Context
import android.content.res.TypedArray

/*
 * The same attribute readers in call form, color(typedArray, context, index), as SFloatingMenu
 * uses them. Kept in their own file: on the JVM they have the same signatures as the
 * TypedArray extensions.
 */

fun color(typedArray: TypedArray, context: Context, index: Int): Int? = typedArray.color(context, index)

fun dimen(typedArray: TypedArray, context: Context, index: Int): Float? = typedArray.dimen(context, index)

fun boolean_(typedArray: TypedArray, context: Context, index: Int, default: Boolean): Boolean =
    typedArray.boolean_(context, index, default)
