/*
 * Extensions that shorten AlertDialog button setup and strip a dialog's title bar and window
 * background. The button helpers wrap a no-argument lambda in the platform's click listener and
 * return the builder, so calls can be chained. Both removeBackground variants catch any exception
 * and pass it to elog.
 */
package com.alletia.skotlinextensions

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import androidx.appcompat.app.AlertDialog

/**
 * The listener's dialog and button-index arguments are dropped. With the default empty action, a
 * click only dismisses the dialog, as AlertDialog buttons do by default.
 */
fun AlertDialog.Builder.positive(text: String, action: () -> Unit = {}) = this.setPositiveButton(text) { _, _ -> action() }

fun AlertDialog.Builder.neutral(text: String, action: () -> Unit = {}) = this.setNeutralButton(text) { _, _ -> action() }

fun AlertDialog.Builder.negative(text: String, action: () -> Unit = {}) = this.setNegativeButton(text) { _, _ -> action() }

/**
 * These Int overloads take a string resource id for the label instead of literal text.
 */
fun AlertDialog.Builder.positive(text: Int, action: () -> Unit = {}) = this.setPositiveButton(text) { _, _ -> action() }

fun AlertDialog.Builder.neutral(text: Int, action: () -> Unit = {}) = this.setNeutralButton(text) { _, _ -> action() }

fun AlertDialog.Builder.negative(text: Int, action: () -> Unit = {}) = this.setNegativeButton(text) { _, _ -> action() }

fun AlertDialog.Builder.removeBackground() = apply {
    try {
        create().removeBackground()
    } catch (e: Exception) {
        elog(e, javaClass?.simpleName ?: "Unknown")
    }
}

/**
 * Returns the same receiver, so a null dialog passes through unchanged and calls can be chained.
 */
fun Dialog?.removeBackground(): Dialog? {
    try {
        this?.apply {
            // requestWindowFeature throws once the dialog's content has been added, so call this
            // before the dialog is shown; such a throw is caught below and the receiver is still
            // returned.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    } catch (e: Exception) {
        elog(e, this?.javaClass?.simpleName ?: "Unknown")
    }
    return this
}
