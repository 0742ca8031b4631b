package com.alletia.sbaseobjects.listeners

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

/**
 * Gesture listener for SwipeDetector: a fling is reported as a swipe in its main direction.
 * onDown is left unconsumed, so touches that are not a swipe still reach the view (clicks).
 * Each hook returns true when it handled the swipe.
 */
open class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {

    open fun onSwipeLeft(): Boolean = false
    open fun onSwipeRight(): Boolean = false
    open fun onSwipeUp(): Boolean = false
    open fun onSwipeDown(): Boolean = false

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        val start = e1 ?: return false
        val dx = e2.x - start.x
        val dy = e2.y - start.y
        return if (abs(dx) > abs(dy)) {
            if (abs(dx) < SWIPE_MIN_DISTANCE || abs(velocityX) < SWIPE_MIN_VELOCITY) false
            else if (dx > 0) onSwipeRight() else onSwipeLeft()
        } else {
            if (abs(dy) < SWIPE_MIN_DISTANCE || abs(velocityY) < SWIPE_MIN_VELOCITY) false
            else if (dy > 0) onSwipeDown() else onSwipeUp()
        }
    }

    companion object {
        private const val SWIPE_MIN_DISTANCE = 100
        private const val SWIPE_MIN_VELOCITY = 100
    }
}
