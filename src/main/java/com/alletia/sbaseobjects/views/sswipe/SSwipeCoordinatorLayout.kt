/*
 * Reads a foreground, left and right view id plus a background effect ratio from XML attributes,
 * then on the first doInitialViewsLocation call moves the foreground view into the inherited
 * mForegroundView container and finds the side views among this layout's siblings. The container
 * is anchored using the side views' measured widths and edges. As translation updates arrive in
 * onTranslateChange, each side view is shifted by a share of its width scaled by
 * movementMultiplier, and swipeListener hears when the value leaves 1. close sets a closing flag
 * that silences that callback until onClosed clears it.
 */
package com.alletia.sbaseobjects.views.sswipe

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.alletia.sbaseobjects.R

/**
    SSwipeCoordinatorLayout behaves as ViewPager so you MUST add only 3 children. 1: the foreground, the left and the right.
    All 3 you need to ASSIGN the IDs using xmlns:app="http://schemas.android.com/apk/res-auto"
    Use attrs:
        sswipeLeftView
        sswipeForegroundView
        sswipeRightView
        sswipeBackgroundEffect (from 1 to 10 (meaning 10%...100%))

    This Class contains also the reset() and close() methods to handle the SwipeCoordinator easily. Also exposes a swipeListener (SSwipeListener)
    so you can be notified when the movement starts
 */

class SSwipeCoordinatorLayout(context: Context, attrs: AttributeSet? = null) :
    AbsCoordinatorLayout(context, attrs) {

    private var foregroundView: View? = null
    private var leftView: View? = null
    private var rightView: View? = null
    private var closing = false
    private var initialized = false
    /**
     * Last relativePercent seen; starting at 1 makes the first change away from 1 count as the
     * start of a movement.
     */
    private var movementState = 1f // full deployed


    private var leftId: Int? = null
    private var foregroundId: Int? = null
    private var rightId: Int? = null
    /**
     * The effect attribute divided by 10, so 0..10 maps to 0.0..1.0, e.g. 4 gives 0.4; the default
     * 0 keeps side views still.
     */
    private var movementMultiplier: Float = 0.0f

    var swipeListener: SSwipeListener? = null

    init {
        if (attrs != null) {
            val a = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.SSwipeCoordinatorLayout, 0, 0
            )

            try {
                // getResourceId returns 0 for a missing attribute, so these ids are non-null
                // whenever attrs was given.
                foregroundId = a.getResourceId(R.styleable.SSwipeCoordinatorLayout_sswipeForegroundView, 0)
                rightId = a.getResourceId(R.styleable.SSwipeCoordinatorLayout_sswipeRightView, 0)
                leftId = a.getResourceId(R.styleable.SSwipeCoordinatorLayout_sswipeLeftView, 0)
                movementMultiplier = a.getInt(R.styleable.SSwipeCoordinatorLayout_sswipeBackgroundEffect, 0) / 10f
            } finally {
                // Recycling in finally returns the TypedArray even if a read throws.
                a.recycle()
            }
        }
    }

    fun getSwipeLayout(): SwipeLayout {
        return mForegroundView
    }

    fun getDraggableView(): View? {
        return foregroundView
    }

    override fun doInitialViewsLocation() {
        if (!initialized) {
            foregroundId?.let {
                // Lookups go through the parent, so the three views must be siblings of this
                // layout, and a parent that is not a ViewGroup makes the cast throw.
                foregroundView = (parent as ViewGroup).findViewById(it)
                (foregroundView?.parent as ViewGroup).removeView(foregroundView)
                mForegroundView.addView(foregroundView)
                //order matters!!!

            }
            leftId?.let {
                leftView = (parent as ViewGroup).findViewById(it)
            }
            rightId?.let {
                rightView = (parent as ViewGroup).findViewById(it)
            }
            if (foregroundView == null) throw IllegalStateException("ForegroundView not found")

            // Anchors come from measured geometry, so this needs layout done; e.g. right width 120
            // and left right edge 100 give anchor(-120, 0, 100).
            if (rightView != null && leftView != null) mForegroundView.anchor(
                -rightView!!.width,
                0,
                leftView!!.right
            )
            else if (leftView != null) mForegroundView.anchor(leftView!!.right, leftView!!.left)
            else if (rightView != null) mForegroundView.anchor(-rightView!!.width, 0)
            initialized = true
        }
    }

    override fun onTranslateChange(globalPercent: Float, index: Int, relativePercent: Float) {
        val lastState = movementState
        movementState = relativePercent
        // Fires only on leaving exactly 1, and not while close() is running.
        if (!closing && lastState == 1f && relativePercent != 1f) {
            swipeListener?.onStartedMoving()
        }

        //Translating the children views as it was a ViewPager
        if (leftView != null && rightView != null) {
            // With both sides present, index 0 moves the right view and 1 the left; e.g.
            // relativePercent 0.5, multiplier 0.4, width 200 gives 40.
            when (index) {
                0 -> rightView?.translationX =
                    (relativePercent * movementMultiplier) * rightView!!.width
                // Negated so the left view slides left; e.g. relativePercent 0.25, multiplier 0.5,
                // width 200 gives -75.
                1 -> leftView?.translationX =
                    ((1f - relativePercent) * movementMultiplier) * -1f * leftView!!.width
            }
        } else {
            rightView?.translationX = rightView!!.width * relativePercent * movementMultiplier
            leftView?.translationX =
                (1f - relativePercent) * leftView!!.width * movementMultiplier * -1f
        }


    }

    override fun onClosed() {
        // Clears the flag set by close so later drags report their start again.
        closing = false
    }

    fun isOpen() = getSwipeLayout().isOpen()
    fun close() { closing = true; getSwipeLayout().smoothTranslateTo(0) }
    /**
     * Unlike close, this jumps without setting closing.
     */
    fun reset() { getSwipeLayout().translateTo(0) }
}
