/*
 * Adds swipe detection to a view by replacing its touch listener when the detector is constructed.
 */
package com.alletia.sbaseobjects.objects

import android.view.View
import androidx.core.view.GestureDetectorCompat
import com.alletia.sbaseobjects.listeners.SwipeGestureListener

class SwipeDetector(private val view: View, private val swipeListener: SwipeGestureListener) {

    private val gestureDetector by lazy {
        GestureDetectorCompat(view.context, swipeListener)
    }

    init {
        // If the detector returns false, the event goes on to the view's own onTouchEvent.
        view.setOnTouchListener { v, event -> gestureDetector.onTouchEvent(event) || v.onTouchEvent(event) }
    }
}
