package com.alletia.sbaseobjects.views.sswipe

/**
 * Told by SSwipeCoordinatorLayout when the foreground starts leaving its rest position.
 */
interface SSwipeListener {
    fun onStartedMoving()
}
