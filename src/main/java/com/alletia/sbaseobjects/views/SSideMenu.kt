/*
 * Implements a two-layer side menu: a menu panel sits behind a content card, and opening the menu
 * shrinks the card and slides it right, while the menu grows back to normal size and fades in.
 * Construction reads XML attributes into private fields, then onCreated inflates the binding,
 * applies them and installs touch overlays. Drags on the opener or closer overlay feed a
 * GestureListener, which moves the layers through setPositionOpening or setPositionClosing; on
 * release, letGo calls open() or close(). open() and close() share one ValueAnimator and the
 * isOpen flag, and they report the final state through menuStateListener.
 */
package com.alletia.sbaseobjects.views

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.AnimRes
import androidx.annotation.AnimatorRes
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.alletia.sbaseobjects.R
import com.alletia.sbaseobjects.databinding.SsidemenuLayoutBinding
import com.alletia.sbaseobjects.tools.color
import com.alletia.sbaseobjects.tools.dimen
import com.alletia.sbaseobjects.tools.float_
import kotlin.math.abs
import kotlin.math.roundToInt

class SSideMenu : FrameLayout {

    /**
     * Every constructor ends in readAttrs, which always calls onCreated, so the view is inflated
     * and wired before construction returns.
     */
    constructor(context: Context) : super(context) {
        readAttrs(context, null)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        readAttrs(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        readAttrs(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        readAttrs(context, attrs)
    }

    /**
     * Turns a horizontal drag on one overlay into a fraction of the menu width; one instance is
     * kept per overlay, so each has its own travel.
     */
    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {

        private var travel = 0f
        private var maxTravel: Int = 0

        /**
         * Fraction of the menu width dragged so far, ignoring direction; e.g. 150 px of travel on
         * a 600 px menu gives 0.25.
         */
        private val perc: Float get() {
            return abs(travel / maxTravel)
        }

        /**
         * Each new gesture resets travel and re-reads the menu width, so a resize between gestures
         * is taken into account.
         */
        override fun onDown(e: MotionEvent): Boolean {
            travel = 0f
            maxTravel = binding.menuContent.width;
            return true
        }

        // Past 15% of the menu width the drag toggles the state; otherwise it snaps back.
        fun letGo() {
            if (perc > 0.15f) {
                if (this@SSideMenu.isOpen) {
                    this@SSideMenu.close()
                }else {
                    this@SSideMenu.open()
                }
            }else {
                // Snap-back: isOpen is flipped first so the guard in open() or close() lets it
                // through, and the view animates back to the state it had before the drag.
                if (this@SSideMenu.isOpen) {
                    this@SSideMenu.isOpen = false
                    this@SSideMenu.open()
                }else {
                    this@SSideMenu.isOpen = true
                    this@SSideMenu.close()
                }
            }
        }

        /**
         * distanceX is the previous x minus the current x, so dragging right makes travel negative
         * and dragging left makes it positive.
         */
        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            travel += distanceX

            // Only the direction that leads to the other state moves the layers: left while open,
            // right while closed; the position is capped at 1.
            if (this@SSideMenu.isOpen) {
                if (travel >= 0f) {
                    setPositionClosing(minOf(1f, perc))
                }
            }else {
                if (travel <= 0f) {
                    setPositionOpening(minOf(1f, perc))
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Called from the end listener of the open or close animation, with the state that animation
     * moved to.
     */
    interface SSideMenuStateListener{
        fun onStateChanged(isOpen: Boolean)
    }

    var menuStateListener: SSideMenuStateListener? = null

    val backgroundImageContent: ImageView
        get() = binding.contentBackgroundImageView

    val menuParent: LinearLayout
        get() = binding.menuContent

    /**
     * Reads SSideMenu styleable values into the private fields; any value not given keeps its
     * declared default.
     */
    private fun readAttrs(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            try {
                val fsa = context.theme.obtainStyledAttributes(
                    attrs,
                    R.styleable.SSideMenu,
                    0, 0
                )

                val indexCount: Int = fsa.indexCount

                // The loop runs only over the attributes actually set, so any attribute not listed
                // in the when is ignored.
                for (index in 0 until indexCount) {
                    fsa.apply {
                        when(val attr = getIndex(index)){
                            R.styleable.SSideMenu_smMenuBackground -> {
                                // When the color helper returns null, the field keeps its previous
                                // value.
                                color(context, attr)?.let { int -> menuBackground = int }
                            }
                            R.styleable.SSideMenu_smContentBackground -> {
                                color(context, attr)?.let { int -> contentBackground = int }
                            }
                            R.styleable.SSideMenu_smMenuMarginEnd -> {
                                dimen(context, attr)?.let { value -> menuMarginEnd = value }
                            }
                            R.styleable.SSideMenu_smContentScale -> {
                                // The second argument is the fallback, matching the field defaults
                                // for scale and alpha.
                                contentScale = float_(attr, 0.7f)
                            }
                            R.styleable.SSideMenu_smMenuLayout -> {
                                // A resource id of 0 means no layout, and onCreated then skips
                                // inflation.
                                menuLayout = getResourceId(attr, 0)
                            }
                            R.styleable.SSideMenu_smContentLayout -> {
                                contentLayout = getResourceId(attr, 0)
                            }
                            R.styleable.SSideMenu_smContentBackgroundImage -> {
                                contentBackgroundImage = getResourceId(attr, 0)
                            }
                            R.styleable.SSideMenu_smCornerRadius -> {
                                dimen(context, attr)?.let { value -> cornerRadius = value }
                            }
                            R.styleable.SSideMenu_smContentSmallWidth -> {
                                dimen(context, attr)?.let { value -> contentSmallWidth = value }
                            }
                            R.styleable.SSideMenu_smMenuAlpha -> {
                                menuAlpha = float_(attr, 0.3f)
                            }
                            R.styleable.SSideMenu_smMenuScale -> {
                                menuScale = float_(attr, 1.5f)
                            }
                        }
                    }
                }

                fsa.recycle()

            }catch (ex: Exception){
                Log.e("SSideMenu", "Error: ${ex.localizedMessage}", ex)
            }
        }
        // Runs even when attrs is null, so a view built in code still gets inflated with the
        // defaults.
        onCreated()
    }

    /**
     * Returns the first child of the menu container, which is the inflated menu layout or the view
     * passed to setMenuContent; an empty container gives null.
     */
    fun getMenuView(): View? {
        return try {
            binding.menuContent.getChildAt(0)
        } catch (e: Exception) {
            null
        }
    }

    fun getContentView(): View? {
        return try {
            binding.fragmentContent.getChildAt(0)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 72 dp in pixels; e.g. at density 2 this is 144.
     */
    private val defaultMarginEnd by lazy {
        dpToPx(context, 72)
    }

    /**
     * The first access inflates the layout and attaches it to this view; onCreated makes that
     * first access during construction.
     */
    private val binding by lazy {
        SsidemenuLayoutBinding.inflate(LayoutInflater.from(context), this, true)
    }

    private var menuLayout: Int = 0
    private var contentLayout: Int = 0

    private var menuBackground: Int = 0
    private var contentBackground: Int = 0
    private var contentBackgroundImage: Int = 0
    /**
     * -1 marks "not set from XML", and onCreated replaces it with a computed default.
     */
    private var menuMarginEnd: Float = -1f
    private var contentSmallWidth: Float = -1f

    /**
     * Logical state; open() and close() set it before their animation starts, so it changes before
     * the views reach their final position.
     */
    private var isOpen = false

    /**
     * The closed look has the menu enlarged by menuScale and faded to menuAlpha, while
     * contentScale is the card's size when open.
     */
    private var contentScale: Float = 0.7f
    private var menuScale: Float = 1.5f
    private var menuAlpha: Float = 0.3f
    private var cornerRadius: Float = 0f

    /**
     * Any exception during setup is logged rather than thrown, so a bad layout or resource leaves
     * a partly set-up view instead of failing construction.
     */
    private fun onCreated() {
        try {
            val inflater = LayoutInflater.from(context)

            if (menuLayout != 0) {
                inflater.inflate(menuLayout, binding.menuContent)
            }

            if (contentLayout != 0) {
                inflater.inflate(contentLayout, binding.fragmentContent)
            }

            // Example at density 2: menuMarginEnd becomes 144, and contentSmallWidth becomes
            // max(144, 48) = 144.
            if (menuMarginEnd == -1f) menuMarginEnd = defaultMarginEnd.toFloat()
            if (contentSmallWidth == -1f) contentSmallWidth = maxOf(menuMarginEnd, dpToPx(context, 24).toFloat())

            Log.d("SSideMenu", "Content small width: $contentSmallWidth")

            binding.menuContent.setBackgroundColor(menuBackground)
            // The layout preview shows the menu at normal size and full opacity, because the drag
            // and animation code returns early in edit mode.
            if (!isInEditMode) {
                binding.menuContent.scaleX = menuScale
                binding.menuContent.scaleY = menuScale
                binding.menuContent.alpha = menuAlpha
            }else {
                binding.menuContent.scaleX = 1f
                binding.menuContent.scaleY = 1f
                binding.menuContent.alpha = 1f
            }

            if (contentBackgroundImage != 0) binding.contentBackgroundImageView.setImageResource(contentBackgroundImage)
            binding.fragmentContent.setBackgroundColor(contentBackground)

            // Ends the menu that far short of the parent's right edge, leaving a strip where the
            // shrunk card stays visible.
            binding.constraint.cloneSet {
                connect(R.id.menuContent, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, menuMarginEnd.roundToInt())
            }

            // In the preview, the card's layout params are reset once after the first layout pass,
            // and the listener removes itself so this runs only once.
            if (isInEditMode) {
                binding.constraint.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        view.removeOnLayoutChangeListener(this)
                        binding.constraint.cloneSet(onReady = {
                            binding.contentCard.layoutParams = SConstraintLayoutParams(width, height)
                            binding.contentCard.invalidate()
                            binding.contentCard.requestLayout()
                            invalidate()
                        })
                    }
                })
            }

            binding.fragmentContentOpener.setOnClickListener {

            }

            // While open, the closer overlay covers the card; tapping it closes the menu.
            binding.fragmentContentCloser.setOnClickListener {
                close()
            }

            // Only one of the two overlays is visible at a time, because open() and close() switch
            // their visibility.
            val openerGestureListener = GestureListener()
            val openerGestureManager = GestureDetectorCompat(context, openerGestureListener)
            binding.fragmentContentOpener.setOnTouchListener { _, event ->
                openerGestureManager.onTouchEvent(event)
                // letGo runs on every release, including a plain tap, where perc is 0 and the menu
                // animates back to its current state.
                if (event.action == MotionEvent.ACTION_UP) {
                    openerGestureListener.letGo()
                }
                // The result is this FrameLayout's own onTouchEvent result; when it is false,
                // Android passes the event on to the overlay's onTouchEvent, which handles its
                // click listener.
                super@SSideMenu.onTouchEvent(event)
            }

            val closerGestureListener = GestureListener()
            val closerGestureManager = GestureDetectorCompat(context, closerGestureListener)
            binding.fragmentContentCloser.setOnTouchListener { _, event ->
                closerGestureManager.onTouchEvent(event)
                if (event.action == MotionEvent.ACTION_UP) {
                    closerGestureListener.letGo()
                }
                super@SSideMenu.onTouchEvent(event)
            }

            // The card starts square-cornered; the corner radius only grows as the menu opens.
            binding.contentCard.radius = 0f

        } catch (ex: Exception) {
            Log.e("SSideMenu", "Error: ${ex.localizedMessage}", ex)
        }
    }

    fun setMenuContent(content: View) {
        binding.menuContent.removeAllViews()
        binding.menuContent.addView(content)
    }

    fun setContent(content: View) {
        binding.fragmentContent.removeAllViews()
        binding.fragmentContent.addView(content)
    }

    /**
     * Moves the layers part way toward open; position 0 is closed and 1 is open. With contentScale
     * 0.7 and position 0.5, the card scale is 0.85 and the menu scale is max(1, 1.5 - 0.5*0.5) =
     * 1.25.
     */
    private fun setPositionOpening(position: Float) {
        if (isInEditMode) { return }

        val width = getWidth()

        val scale = minOf(1f, 1f + ((contentScale - 1f) * position))

        var menuScale = maxOf(1f, this.menuScale + (1f - this.menuScale) * position)

        // The target offset depends on the current scale; e.g. width 1000, contentSmallWidth 144
        // and scale 0.85 give 1000 - 144 - 212.5 = 643.5, so the card moves 321.75 at position
        // 0.5.
        val newMenuLeft = (width) - contentSmallWidth - (width * scale * 0.25f)

        val menuContent = binding.menuContent
        val contentCard = binding.contentCard

        contentCard.scaleX = scale
        contentCard.scaleY = scale
        contentCard.translationX = position * newMenuLeft
        contentCard.radius = cornerRadius * position

        menuContent.scaleX = menuScale
        menuContent.scaleY = menuScale

        // Alpha rises linearly from menuAlpha at 0 to 1 at 1; e.g. 0.3 becomes 0.65 at position
        // 0.5.
        menuContent.alpha = menuAlpha + (1f * (1f - menuAlpha) * position)
    }

    /**
     * Mirror of setPositionOpening: position 0 is the open look and 1 is the closed look, with the
     * card's translation moving from oldMenuLeft down to 0.
     */
    private fun setPositionClosing(position: Float) {
        if (isInEditMode) { return }
        val width = getWidth()

        val scale = minOf(1f, contentScale + ((1f - contentScale) * position))
        var menuScale = maxOf(1f, 1f + ((this.menuScale - 1f) * position))

        val oldMenuLeft = (width) - contentSmallWidth - (width * scale * 0.25f)
        val newMenuLeft = 0f

        val menuContent = binding.menuContent
        val contentCard = binding.contentCard

        contentCard.scaleX = scale
        contentCard.scaleY = scale

        contentCard.translationX = oldMenuLeft + (newMenuLeft - oldMenuLeft) * position
        contentCard.radius = cornerRadius + ((0f - cornerRadius) * position)

        menuContent.scaleX = menuScale
        menuContent.scaleY = menuScale

        menuContent.alpha = 1f - ((1f - menuAlpha) * position)
    }

    /**
     * Starts from whatever the card and menu currently show, so it can continue a drag or reverse
     * a running close.
     */
    fun open(openDuration: Long = 500L) {
        if (isInEditMode) {return }
        if (isOpen) {return}
        isOpen = true

        val width = getWidth()

        // Reduces to contentScale, capped at 1, which is the scale the open offset is computed
        // for.
        val scale = minOf(1f, 1f + (contentScale - 1f))

        val newMenuLeft = (width) - contentSmallWidth - (width * scale * 0.25f)

        // Only one animator is alive at a time; cancelling it first freezes the views, and the
        // origin values read below pick up from there.
        animator?.cancel()

        val originScale = binding.contentCard.scaleX
        val originLeft = binding.contentCard.translationX
        val originCornerRadius = binding.contentCard.radius

        var proOriginMenuScale: Float = binding.menuContent.scaleX
        var proOriginMenuAlpha: Float = binding.menuContent.alpha

        // The closer overlay takes the touch input while open.
        binding.fragmentContentCloser.visibility = VISIBLE
        binding.fragmentContentOpener.visibility = GONE

        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            var finalDuration = openDuration.toFloat()
            // The duration is shortened by the distance already covered; e.g. with the card at
            // 321.75 of a 606 px target, the animation lasts about 500 * 0.47 = 235 ms.
            val positionBasedOnOriginLeft = originLeft / newMenuLeft
            finalDuration *= (1f - positionBasedOnOriginLeft)
            duration = abs(finalDuration).toLong()
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { valueAnimator ->
                val fraction = valueAnimator.animatedFraction

                binding.contentCard.scaleX = originScale + (contentScale - originScale) * fraction
                binding.contentCard.scaleY = originScale + (contentScale - originScale) * fraction
                binding.contentCard.translationX = originLeft + (newMenuLeft - originLeft) * fraction
                binding.contentCard.radius = originCornerRadius + ((cornerRadius - originCornerRadius) * fraction)
                binding.menuContent.scaleX = proOriginMenuScale + ((1f - proOriginMenuScale) * fraction)
                binding.menuContent.scaleY = proOriginMenuScale + ((1f - proOriginMenuScale) * fraction)

                binding.menuContent.alpha = proOriginMenuAlpha + ((1f - proOriginMenuAlpha) * fraction)
            }
            // Android also calls onAnimationEnd after cancel(), so a close() that interrupts this
            // animation still reports true first.
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    menuStateListener?.onStateChanged(true)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {

                }
            })
            start()
        }
    }

    /**
     * Shared by open() and close(); a new animation cancels the old one through this field.
     */
    private var animator: ValueAnimator? = null

    /**
     * Returns false when already closed, which leaves everything untouched, and true otherwise,
     * including in edit mode, where nothing animates.
     */
    fun close(closeDuration: Long = 400L) : Boolean {
        if (isInEditMode) {return true }
        if (!isOpen) {return false }
        isOpen = false
        val newMenuLeft = 0f

        val width = getWidth()

        // This always reduces to 1, so oldMenuLeft is width - contentSmallWidth - width/4.
        val scale = minOf(1f, contentScale + (1f - contentScale))

        val oldMenuLeft = (width) - contentSmallWidth - (width * scale * 0.25f)

        animator?.cancel()

        val originScale = binding.contentCard.scaleX
        val originLeft = binding.contentCard.translationX
        val originMenuCornerRadius = binding.contentCard.radius

        var proOriginMenuScale: Float = binding.menuContent.scaleX
        var proOriginMenuAlpha: Float = binding.menuContent.alpha

        binding.fragmentContentCloser.visibility = GONE
        binding.fragmentContentOpener.visibility = VISIBLE

        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            var finalDuration = closeDuration.toFloat()
            // Scales the duration by how far out the card is; e.g. a card at 606 with oldMenuLeft
            // 606 (width 1000, contentSmallWidth 144) gives 400 * 606/606 = 400 ms, and a card
            // already at 0 gives 0 ms.
            finalDuration *= (originLeft / oldMenuLeft)
            duration = abs(finalDuration).toLong()
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { valueAnimator ->
                val fraction = valueAnimator.animatedFraction

                binding.contentCard.scaleX = originScale + ((1f - originScale) * fraction)
                binding.contentCard.scaleY = originScale + ((1f - originScale) * fraction)

                binding.contentCard.translationX = originLeft + ((newMenuLeft - originLeft) * fraction)
                binding.contentCard.radius = originMenuCornerRadius + ((0f - originMenuCornerRadius) * fraction)

                // The menu returns to its enlarged, faded closed look.
                binding.menuContent.scaleX = proOriginMenuScale - ((proOriginMenuScale - menuScale) * fraction)
                binding.menuContent.scaleY = proOriginMenuScale - ((proOriginMenuScale - menuScale) * fraction)

                binding.menuContent.alpha = proOriginMenuAlpha - ((proOriginMenuAlpha - menuAlpha) * fraction)
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    menuStateListener?.onStateChanged(false)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {

                }
            })
            start()
        }
        return true
    }

    /**
     * Uses the default durations and the logical isOpen flag, so a toggle during an animation
     * reverses it.
     */
    fun toggle() {
        if (isOpen) {
            close()
        }else {
            open()
        }
    }

    /**
     * Puts the fragment into the content container with optional enter and exit animations, then
     * closes the menu shortly after so the card slides back over the new content.
     */
    fun openFragment(fragmentManager: FragmentManager,
                     fragment: Fragment,
                     animEnter: Int = 0,
                     animExit: Int = 0) {
        replaceFragment(fragmentManager, R.id.fragmentContent, fragment, null, animEnter, animExit, 0, 0)
        // The delayed close runs on the main thread even if the caller is not on it.
        Handler(Looper.getMainLooper()).postDelayed({ close() }, 250L)
    }

    /**
     * Replaces whatever the content container held, including an inflated content layout.
     */
    fun openView(view: View) {
        binding.apply {
            fragmentContent.removeAllViews()
            fragmentContent.addView(view)
        }
    }

    /**
     * Applies constraint changes immediately, with no transition, and then runs onTransitionDone
     * at once.
     */
    private fun ConstraintLayout.cloneSet(onTransitionDone: (() -> Unit) = {  },
                                          onReady: ConstraintSet.() -> Unit) {
        animateSetChanges(animationDuration = 0,
            onTransitionDone = onTransitionDone,
            onReady = onReady)
    }

    /**
     * Copies the current constraints, lets onReady modify the copy, and applies it, animating the
     * change only when the duration is positive.
     */
    private fun ConstraintLayout.animateSetChanges(animationDuration: Long = 200,
                                                   interpolator: TimeInterpolator? = null,
                                                   onTransitionDone: (() -> Unit)? = null,
                                                   onReady: ConstraintSet.() -> Unit = {}) {
        val set = ConstraintSet()
        set.clone(this)
        set.onReady()

        if (animationDuration > 0) {
            val transition = AutoTransition()
            interpolator?.run { transition.interpolator = this }
            onTransitionDone?.run { transition.onEnd(this) }
            transition.duration = animationDuration

            // Has to come before applyTo so the transition captures the old layout before it
            // changes.
            TransitionManager.beginDelayedTransition(this, transition)
        }
        set.applyTo(this)

        // With no transition there is no end event, so the callback is invoked directly.
        if (animationDuration <= 0 && onTransitionDone != null) onTransitionDone.invoke()
    }

    private fun AutoTransition.onEnd(callback: () -> Unit): AutoTransition {
        this.addListener(object : Transition.TransitionListener {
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
     * Example: 24 dp at density 2.625 is 63 px after rounding.
     */
    private fun dpToPx(context: Context, dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context.resources.displayMetrics
        ).roundToInt()
    }

    /**
     * Commits a replace into the given container, setting custom animations only when at least one
     * animation resource is non-zero.
     */
    private fun replaceFragment(
        fragmentManager: FragmentManager,
        @IdRes containerViewId: Int,
        fragment: Fragment,
        fragmentTag: String? = null,
        @AnimatorRes @AnimRes enter: Int = 0,
        @AnimatorRes @AnimRes exit: Int = 0,
        @AnimatorRes @AnimRes popEnter: Int = 0,
        @AnimatorRes @AnimRes popExit: Int = 0,
    ) {
        fragmentManager.commit {
            if (anyValidResource(enter, exit, popEnter, popExit)) {
                setCustomAnimations(enter, exit, popEnter, popExit)
            }
            replace(containerViewId, fragment, fragmentTag)
        }
    }

    /**
     * True if any id is non-zero; an empty argument list gives false.
     */
    private fun anyValidResource(
        @AnimatorRes @AnimRes vararg ids: Int
    ): Boolean {
        return ids.any { id -> id != 0 }
    }
}
