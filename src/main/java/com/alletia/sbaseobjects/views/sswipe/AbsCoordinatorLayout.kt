package com.alletia.sbaseobjects.views.sswipe

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Base of the swipe-to-reveal rows. It holds one SwipeLayout, mForegroundView, into which the
 * subclass puts the foreground view and whose anchors it sets, in doInitialViewsLocation (run
 * after layout, once sibling sizes are known). Every move of the foreground is reported through
 * onTranslateChange:
 *  - globalPercent: 0 at the first (lowest) anchor, 1 at the last;
 *  - index: the anchor segment the position is in (segment i runs from anchor i, exclusive, to
 *    anchor i + 1, inclusive; the lowest anchor itself is in segment 0);
 *  - relativePercent: 0 at the segment's start anchor, 1 at its end anchor.
 * onClosed is called when a move settles back on position 0.
 */
abstract class AbsCoordinatorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    protected val mForegroundView: SwipeLayout = SwipeLayout(context)

    init {
        addView(mForegroundView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        mForegroundView.translateListener = object : SwipeLayout.OnTranslateListener {
            override fun onTranslate(position: Int) {
                dispatchTranslate(position)
            }

            override fun onSettled(position: Int) {
                if (position == 0) onClosed()
            }
        }
    }

    abstract fun doInitialViewsLocation()

    abstract fun onTranslateChange(globalPercent: Float, index: Int, relativePercent: Float)

    open fun onClosed() {}

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Posted, so the siblings the subclass measures have all been laid out too.
        post {
            doInitialViewsLocation()
        }
    }

    private fun dispatchTranslate(position: Int) {
        val anchors = mForegroundView.anchorPositions()
        if (anchors.size < 2) return
        val first = anchors.first()
        val last = anchors.last()
        val globalPercent = (position - first).toFloat() / (last - first)
        var index = 0
        while (index < anchors.size - 2 && position > anchors[index + 1]) index++
        val start = anchors[index]
        val end = anchors[index + 1]
        val relativePercent = if (end == start) 1f else (position - start).toFloat() / (end - start)
        onTranslateChange(globalPercent, index, relativePercent.coerceIn(0f, 1f))
    }
}
