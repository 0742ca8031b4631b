package com.alletia.sbaseobjects.views

import android.text.InputType
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.ChangeBounds
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionSet

/*
 * Small types and extensions shared by the views of this package.
 */

/**
 * Size and position of a view inside an ancestor, in px: see View.getPosition.
 */
data class SizeAndPosition(val width: Int, val height: Int, val x: Int, val y: Int)

/**
 * getViewParamsObject's name for the same four values.
 */
typealias ViewParams = SizeAndPosition

/**
 * Plain ConstraintLayout layout params (width, height), without constraints.
 */
typealias SConstraintLayoutParams = ConstraintLayout.LayoutParams

/**
 * Like AutoTransition, but fading out, moving and fading in all run at the same time instead of
 * one after the other.
 */
class SimultaneousTransition : TransitionSet() {
    init {
        ordering = ORDERING_TOGETHER
        addTransition(Fade(Fade.OUT))
            .addTransition(ChangeBounds())
            .addTransition(Fade(Fade.IN))
    }
}

/**
 * Runs callback when the transition ends.
 */
fun TransitionSet.onEnd(callback: () -> Unit): TransitionSet {
    addListener(object : Transition.TransitionListener {
        override fun onTransitionEnd(transition: Transition) {
            callback.invoke()
        }

        override fun onTransitionResume(transition: Transition) {}
        override fun onTransitionPause(transition: Transition) {}
        override fun onTransitionCancel(transition: Transition) {}
        override fun onTransitionStart(transition: Transition) {}
    })
    return this
}

/**
 * Centres viewId on targetId, both horizontally and vertically.
 */
fun ConstraintSet.center(viewId: Int, targetId: Int) {
    connect(viewId, ConstraintSet.START, targetId, ConstraintSet.START)
    connect(viewId, ConstraintSet.END, targetId, ConstraintSet.END)
    connect(viewId, ConstraintSet.TOP, targetId, ConstraintSet.TOP)
    connect(viewId, ConstraintSet.BOTTOM, targetId, ConstraintSet.BOTTOM)
}

/**
 * Shows the text as typed (true) or masked as a password (false), keeping the current typeface.
 */
fun EditText.setPasswordVisible(visible: Boolean) {
    val currentTypeface = typeface
    inputType = InputType.TYPE_CLASS_TEXT or
            if (visible) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            else InputType.TYPE_TEXT_VARIATION_PASSWORD
    typeface = currentTypeface
}
