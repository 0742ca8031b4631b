/*
 * A FrameLayout that wraps an AppCompatEditText and lays a Lottie icon over the text's end;
 * tapping the icon switches the text between hidden and shown and animates the icon between two
 * progress points. Construction runs readAttrs from the init block, which copies the styleable
 * attributes into fields and then calls initializeViews to add both children, pad the text and
 * load the animation. onLayout then keeps the icon's start margin tied to the edit text's current
 * width. Text, hint and editor-action calls are passed straight to the inner edit text.
 */
package com.alletia.sbaseobjects.views

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.alletia.sbaseobjects.R
import com.alletia.sbaseobjects.tools.boolean_
import com.alletia.sbaseobjects.tools.color
import com.alletia.sbaseobjects.tools.float_
import com.alletia.sbaseobjects.tools.int_
import com.alletia.sbaseobjects.tools.reference
import com.alletia.sbaseobjects.tools.string

private const val TAG = "SPasswordEditText"

/**
 * Container view holding an edit text and a Lottie-animated toggle
 * that shows or hides the password.
 */
class SPasswordEditText(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Starts true only in the layout editor preview, so the toggle shows there by default; at
     * runtime it stays hidden unless stPasswordVisibilityEnabled turns it on.
     */
    private var passwordVisibilityEnabled = isInEditMode
    @RawRes
    private var passwordLottieAnimation: Int = R.raw.pass_vis
    @ColorInt
    private var passwordLottieTint: Int? = null
    /**
     * The animator now driving the icon's progress, kept so that a later toggle can cancel it.
     */
    private var passwordLottieAnimator: ValueAnimator? = null
    private var passwordVisible = false
    /**
     * While the password is hidden the icon rests at this progress; while it is shown the icon
     * rests at the invisible-progress value below.
     */
    private var passwordLottieMakeVisibleProgress = 0f
    private var passwordLottieMakeInvisibleProgress = .25f
    private var passwordAnimationDuration: Long = 500

    /**
     * Gets the container's own attribute set, so standard attributes written on this tag also
     * configure the inner edit text.
     */
    private val et: AppCompatEditText = AppCompatEditText(context, attrs).apply { id = generateViewId() }

    private val passwordVisibilityIcon = LottieAnimationView(context).apply {
        id = generateViewId()
        val value = TypedValue()
        // resolveRefs is true, so resourceId names the theme's borderless ripple drawable rather
        // than an attribute reference.
        context.theme.resolveAttribute(
            android.R.attr.selectableItemBackgroundBorderless,
            value,
            true
        )
        setBackgroundResource(value.resourceId)
    }

    var hint: CharSequence
        get() = et.hint ?: ""
        set(value) { et.hint = value }

    /**
     * Cancels the previous animator so that only one of them writes the icon's progress at a time.
     */
    private fun setPasswordLottieAnimator(animator: ValueAnimator) {
        passwordLottieAnimator?.cancel()
        passwordLottieAnimator = animator
    }

    /**
     * True when the text is null or has length 0.
     */
    fun isEmpty(): Boolean {
        return TextUtils.isEmpty(et.text)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (passwordVisibilityEnabled) {
            (passwordVisibilityIcon.layoutParams as LayoutParams).let {
                // The icon is pinned 32 dp in from the edit text's right edge on every layout,
                // because the width is known only after measuring. The params are set again only
                // when the margin changes: setting them asks for another layout, which would
                // otherwise repeat on every frame.
                if (it.marginStart != et.width - dpToPx(32)) {
                    it.marginStart = et.width - dpToPx(32)
                    passwordVisibilityIcon.layoutParams = it
                }
            }
        }
    }


    /**
     * Runs once, at the end of readAttrs during construction; a second call would add children
     * that already have a parent, which FrameLayout rejects.
     */
    private fun initializeViews() {
        textColor?.let { et.setTextColor(it) }
        textColorHint?.let { et.setHintTextColor(it) }
        customBackground?.let { et.setBackgroundResource(it) }

        // The edit text is added first and the icon second, so the icon is drawn on top of the
        // text.
        addView(et)

        addView(passwordVisibilityIcon)
        (passwordVisibilityIcon.layoutParams as LayoutParams).let {
            it.width = dpToPx(32)
            it.height = dpToPx(32)
            it.gravity = Gravity.CENTER_VERTICAL
            passwordVisibilityIcon.layoutParams = it
        }

        et.setPasswordVisible(passwordVisible)
        val isPasswordLottieVisible = passwordVisibilityEnabled
        // With the toggle enabled, end padding grows by the icon's 32 dp width, so typed text
        // stops before the icon instead of running under it.
        et.setPadding(
            et.paddingStart,
            et.paddingTop,
            if (isPasswordLottieVisible) {
                et.paddingEnd + context.dpToPx(32)
            } else et.paddingEnd,
            et.paddingBottom
        )
        // A failure to load or tint the animation is only logged; the click listener and
        // visibility below are still set up.
        try {
            passwordVisibilityIcon.setAnimation(passwordLottieAnimation)
            passwordVisibilityIcon.progress =
                if (!passwordVisible) passwordLottieMakeVisibleProgress
                else passwordLottieMakeInvisibleProgress
            // KeyPath("**") matches every layer, so the tint is applied over the whole animation.
            passwordLottieTint?.let { tint ->
                passwordVisibilityIcon.addValueCallback(
                    KeyPath("**"),
                    LottieProperty.COLOR_FILTER
                ) { PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP) }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error: ${e.localizedMessage}", e)
        }
        passwordVisibilityIcon.setOnClickListener { _ ->
            togglePasswordVisibility()
        }
        passwordVisibilityIcon.isVisible = passwordVisibilityEnabled
    }

    /**
     * With no argument this flips the current state; passing a value sets it directly, and the
     * icon still animates even when the state does not change.
     */
    fun togglePasswordVisibility(
        newPasswordVisibility: Boolean = !passwordVisible
    ) {
        passwordVisible = newPasswordVisibility
        et.let {
            // The cursor position is saved before the change of visibility and restored right
            // after it, so the caret stays where the user left it.
            val selectionStart = it.selectionStart

            it.setPasswordVisible(passwordVisible)

            it.setSelection(selectionStart)
            // The animation starts at the icon's current progress. With the defaults, showing the
            // password runs 0 to 0.25 over 500 ms; toggling back halfway, at 0.125, runs 0.125 to
            // 0 over another full 500 ms.
            ValueAnimator.ofFloat(
                passwordVisibilityIcon.progress,
                if (passwordVisible) passwordLottieMakeInvisibleProgress
                else passwordLottieMakeVisibleProgress
            ).apply {
                duration = passwordAnimationDuration
                addUpdateListener { valueAnimator ->
                    passwordVisibilityIcon.progress = valueAnimator.animatedValue as Float
                    Log.d(TAG, "Progress: ${valueAnimator.animatedValue as Float}")
                }
                start()

                // The new animator is started before the old one is cancelled here, so at most one
                // keeps updating the icon after this call.
                setPasswordLottieAnimator(this)
            }
        }
    }

    fun setText(@StringRes resId: Int) {
        et.setText(resId)
    }

    fun setText(text: CharSequence) {
        et.setText(text)
    }

    fun setOnEditorActionListener(
        listener: TextView.OnEditorActionListener
    ) {
        et.setOnEditorActionListener(listener)
    }

    /**
     * The listener's arguments are dropped; the lambda's return value tells the edit text whether
     * the action was consumed.
     */
    fun setOnEditorAction(action: () -> Boolean) {
        et.setOnEditorActionListener { _, _, _ ->
            action.invoke()
        }
    }

    /**
     * Runs after the initializers above it, so the edit text and icon already exist, but before
     * the initializers of the properties declared below.
     */
    init {
        readAttrs(context, attrs)
    }

    var string: String
        get() = et.text.toString()
        set(value) = et.setText(value)
    /**
     * These initializers run after init, so the fields are null again once construction ends;
     * their values are only read inside initializeViews during init.
     */
    private var textColor: Int? = null
    private var textColorHint: Int? = null
    private var customBackground: Int? = null

    @SuppressLint("Range")
    private fun readAttrs(context: Context, attrs: AttributeSet?) {
        // With no attribute set, nothing is read and the field defaults stay.
        attrs?.let {
            try {
                with(
                    context.theme.obtainStyledAttributes(
                        attrs,
                        R.styleable.SPasswordEditText,
                        0,
                        0
                    )
                ) {
                    this@SPasswordEditText.apply {
                        // indexCount covers only the attributes present on the tag, so a missing
                        // attribute never overwrites its field's default.
                        val count = indexCount
                        if (count > 0) {
                            for (i in 0 until count) {
                                val index = getIndex(i)
                                when (index) {
                                    R.styleable.SPasswordEditText_stPasswordVisibilityEnabled -> passwordVisibilityEnabled = boolean_(context, index, false)
                                    R.styleable.SPasswordEditText_stPasswordVisibilityLottieAnimation -> {
                                        val animation = getResourceId(index, 0)
                                        // A reference of 0 means none was given, so the bundled
                                        // default animation stays.
                                        if (animation != 0) passwordLottieAnimation = animation
                                    }
                                    R.styleable.SPasswordEditText_stPasswordMakeVisibleProgress -> passwordLottieMakeVisibleProgress = float_(index, 0f)
                                    R.styleable.SPasswordEditText_stPasswordMakeInvisibleProgress -> passwordLottieMakeInvisibleProgress = float_(index, 0.5f)
                                    // The duration changes only when the helper returns a non-null
                                    // value.
                                    R.styleable.SPasswordEditText_stAnimationDuration -> int_(context, index)?.let { passwordAnimationDuration = it.toLong() }
                                    R.styleable.SPasswordEditText_stPasswordAnimationTint -> passwordLottieTint = color(context, index)
                                    R.styleable.SPasswordEditText_stTextColor -> textColor = color(context, index)
                                    R.styleable.SPasswordEditText_stTextColorHint -> textColorHint = color(context, index)
                                    R.styleable.SPasswordEditText_stHint -> string(context, index)?.let { hint = it }
                                    R.styleable.SPasswordEditText_stBackground -> customBackground = reference(context, index)
                                }
                            }
                        }
                    }
                    recycle()
                }
            } catch (e: Exception) {
                Log.e("SSideMenu", "Error: ${e.localizedMessage}", e)
            }
        }
        // Runs even when attrs is null or reading failed, so both children are always added.
        initializeViews()
    }
}
