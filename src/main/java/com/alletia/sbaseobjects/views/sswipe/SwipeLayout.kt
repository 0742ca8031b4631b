package com.alletia.sbaseobjects.views.sswipe

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * The draggable row of a swipe coordinator: it holds the foreground view and moves horizontally
 * (translationX) between anchor positions given in px. Position 0 is the rest (closed) position.
 * A drag is taken over only once it is clearly horizontal, so taps and vertical scrolls still
 * reach the children; on release the row settles on the nearest anchor, or on the next one in
 * the fling direction.
 */
class SwipeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Told of every position change: the position in px, and when a move has settled.
     */
    internal interface OnTranslateListener {
        fun onTranslate(position: Int)
        fun onSettled(position: Int)
    }

    internal var translateListener: OnTranslateListener? = null

    private var anchors: IntArray = intArrayOf(0)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private var animator: ValueAnimator? = null
    private var velocityTracker: VelocityTracker? = null
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var dragging = false

    /**
     * Current position in px.
     */
    val position: Int
        get() = translationX.toInt()

    /**
     * The positions the row may rest on, in any order; they are kept sorted.
     */
    fun anchor(vararg positions: Int) {
        anchors = positions.sortedArray()
    }

    internal fun anchorPositions(): IntArray = anchors

    /**
     * True when the row is away from its rest position 0.
     */
    fun isOpen(): Boolean = position != 0

    /**
     * Moves to position at once (clamped to the anchors).
     */
    fun translateTo(position: Int) {
        animator?.cancel()
        moveTo(clamp(position.toFloat()))
        translateListener?.onSettled(this.position)
    }

    /**
     * Animates to position (clamped to the anchors).
     */
    fun smoothTranslateTo(position: Int) {
        animator?.cancel()
        val target = clamp(position.toFloat())
        val start = translationX
        animator = ValueAnimator.ofFloat(start, target).apply {
            duration = (SETTLE_DURATION * minOf(1f, abs(target - start) / maxOf(1, width))).toLong().coerceAtLeast(MIN_DURATION)
            interpolator = DecelerateInterpolator()
            var cancelled = false
            addUpdateListener { moveTo(it.animatedValue as Float) }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: android.animation.Animator) {
                    cancelled = true
                }

                override fun onAnimationEnd(animation: android.animation.Animator) {
                    if (!cancelled) translateListener?.onSettled(this@SwipeLayout.position)
                }
            })
            start()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startTracking(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.rawX - downX
                val dy = ev.rawY - downY
                if (!dragging && abs(dx) > touchSlop && abs(dx) > abs(dy)) {
                    dragging = true
                    lastX = ev.rawX
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                stopTracking()
            }
        }
        trackMovement(ev)
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // No child took the touch: the row itself is being dragged.
                startTracking(event)
                trackMovement(event)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                trackMovement(event)
                if (!dragging && abs(event.rawX - downX) > touchSlop) {
                    dragging = true
                    lastX = event.rawX
                    parent?.requestDisallowInterceptTouchEvent(true)
                }
                if (dragging) {
                    moveTo(clamp(translationX + (event.rawX - lastX)))
                    lastX = event.rawX
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                trackMovement(event)
                if (dragging) {
                    velocityTracker?.computeCurrentVelocity(1000)
                    settle(velocityTracker?.xVelocity ?: 0f)
                }
                stopTracking()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun startTracking(ev: MotionEvent) {
        animator?.cancel()
        downX = ev.rawX
        downY = ev.rawY
        lastX = ev.rawX
        dragging = false
        velocityTracker?.recycle()
        velocityTracker = VelocityTracker.obtain()
    }

    private fun stopTracking() {
        dragging = false
        velocityTracker?.recycle()
        velocityTracker = null
    }

    private fun trackMovement(ev: MotionEvent) {
        val copy = MotionEvent.obtain(ev)
        copy.offsetLocation(ev.rawX - ev.x, ev.rawY - ev.y)
        velocityTracker?.addMovement(copy)
        copy.recycle()
    }

    /**
     * A fling goes to the next anchor in its direction; otherwise the nearest anchor wins.
     */
    private fun settle(velocityX: Float) {
        val current = translationX
        val target = when {
            velocityX > minFlingVelocity -> anchors.firstOrNull { it > current } ?: anchors.last()
            velocityX < -minFlingVelocity -> anchors.lastOrNull { it < current } ?: anchors.first()
            else -> anchors.minByOrNull { abs(it - current) } ?: 0
        }
        smoothTranslateTo(target)
    }

    private fun clamp(value: Float): Float =
        value.coerceIn(anchors.first().toFloat(), anchors.last().toFloat())

    private fun moveTo(value: Float) {
        translationX = value
        translateListener?.onTranslate(position)
    }

    companion object {
        private const val SETTLE_DURATION = 300L
        private const val MIN_DURATION = 120L
    }
}
