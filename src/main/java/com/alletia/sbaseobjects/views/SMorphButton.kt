/*
 * A card-style button that, when clicked, shrinks from its full width to a square showing an
 * indeterminate progress indicator, and grows back when expanded or cancelled. The constructor
 * inflates the binding, reads the styled attributes, applies them, and adds a one-shot layout
 * listener that records half the card height as the shortened radius. Clicks on the inner card go
 * through customClickListener. That method checks the preconditions and then shrinks the button,
 * cancels it, or calls the stored listener directly when animation is off. shortenButton and
 * expandButton share mAnimator, mIsInProgress and mOriginalWidth, and each posts its work to
 * mHandler after cancelling any running animator.
 */
package com.alletia.sbaseobjects.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.alletia.sbaseobjects.R
import com.alletia.sbaseobjects.databinding.SmorphbuttonLayoutBinding
import com.alletia.sbaseobjects.tools.boolean_
import com.alletia.sbaseobjects.tools.reference

import kotlin.math.max

class SMorphButton : RelativeLayout {

	companion object {
		const val TAG = "SMorphButton"
	}

	var animated: Boolean = true
		set(value) {
			field = value
			if (!value && mIsInProgress) expandButton()
		}

	private var mIsInProgress: Boolean = false
	/**
	 * Zero means the full width has not been captured yet. It is recorded on the first shorten
	 * only and reused for every later expansion.
	 */
	private var mOriginalWidth: Int = 0

	private var mAnimationDuration: Long = 0
	private var mCancellable: Boolean = false

	private var mAnimator: ValueAnimator? = null
	private var mOnCancelListener: Runnable? = null
	/**
	 * Handler() with no arguments binds to the looper of the thread that first reads this
	 * property.
	 */
	private val mHandler: Handler by lazy { Handler() }

	private var mOnClickListener: OnClickListener? = null
	private var mCondicions: () -> Boolean = { true }
	private var mOnCondicionsNoComplertes: () -> Unit = {}

	/**
	 * A value of -1 means the attribute was absent. In that case getRadius keeps the radius fixed
	 * at shortenedRadius throughout both animations.
	 */
	private var expandedRadius: Float = -1f
	private var mHeight: Int = -1
	private var shortenedRadius: Float = -1f


	private var font: Int? = null
	internal var mText: String? = null

	internal lateinit var binding: SmorphbuttonLayoutBinding

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

		// inflate View
		val inflater = LayoutInflater.from(context)
		binding = SmorphbuttonLayoutBinding.inflate(inflater, this, true)


		// read Attrs

		val a: TypedArray
		var textColor = 0
		var backgroundColor = 0
		var progressColor = 0
		var textSize = 0
		a = context.theme.obtainStyledAttributes(attrs, R.styleable.SMorphButton, 0, 0)

		val tv = TypedValue()
		try {
			a.getValue(R.styleable.SMorphButton_morphTextColor, tv)
			// A reference value is resolved through ContextCompat by resource id. A literal value
			// is read directly, with white as the default.
			if (tv.type == TypedValue.TYPE_REFERENCE) {
				textColor =
					ContextCompat.getColor(
						context,
						a.getResourceId(
							R.styleable.SMorphButton_morphTextColor,
							android.R.color.white
						)
					)
			} else {
				textColor = a.getColor(
					R.styleable.SMorphButton_morphTextColor,
					ContextCompat.getColor(context, android.R.color.white)
				)
			}

			a.getValue(R.styleable.SMorphButton_morphBackgroundColor, tv)
			val defaultBackgroundColor: Int
			// In the layout editor the fallback background is white. Otherwise it is looked up
			// from the theme's colorPrimary.
			if (isInEditMode) {
				defaultBackgroundColor = Color.WHITE
			} else {
				val value = TypedValue()
				val theme = context.theme
				theme.resolveAttribute(android.R.attr.colorPrimary, value, true)
				val primary = context.obtainStyledAttributes(
					value.data,
					intArrayOf(android.R.attr.colorPrimary)
				)
				defaultBackgroundColor = primary.getColor(0, Color.WHITE)
				primary.recycle()
			}
			if (tv.type == TypedValue.TYPE_REFERENCE) {
				backgroundColor = ContextCompat.getColor(
					context,
					a.getResourceId(
						R.styleable.SMorphButton_morphBackgroundColor,
						R.color.colorPrimary,
					)
				)
			} else {
				backgroundColor = a.getColor(
					R.styleable.SMorphButton_morphBackgroundColor,
					defaultBackgroundColor
				)
			}

			a.getValue(R.styleable.SMorphButton_morphProgressColor, tv)
			if (tv.type == TypedValue.TYPE_REFERENCE) {
				progressColor = ContextCompat.getColor(
					context,
					a.getResourceId(
						R.styleable.SMorphButton_morphProgressColor,
						R.color.colorAccent
					)
				)
			} else {
				progressColor =
					a.getColor(
						R.styleable.SMorphButton_morphProgressColor,
						ContextCompat.getColor(context, R.color.colorAccent)
					)
			}
			Log.d(
				"MorphButton",
				"ProgressColor[$progressColor] white[${Color.WHITE}] black[${Color.BLACK}]"
			)

			a.getValue(R.styleable.SMorphButton_animationDuration, tv)
			// The duration is read the same way as the colors: from an integer resource when the
			// attribute is a reference, otherwise as an inline integer. Both fall back to
			// morphbutton_animation_duration.
			mAnimationDuration =
				(if (tv.type == TypedValue.TYPE_REFERENCE) context.resources.getInteger(
					a.getResourceId(
						R.styleable.SMorphButton_animationDuration,
						R.integer.morphbutton_animation_duration
					)
				) else a.getInteger(
					R.styleable.SMorphButton_animationDuration,
					context.resources.getInteger(R.integer.morphbutton_animation_duration)
				)).toLong()

			a.getValue(R.styleable.SMorphButton_morphText, tv)
			if (tv.type == TypedValue.TYPE_REFERENCE) {
				val id = a.getResourceId(R.styleable.SMorphButton_morphText, -1)
				// A reference that yields no id leaves the text empty rather than null.
				mText = if (id != -1) context.getString(id) else ""
			} else {
				mText = a.getString(R.styleable.SMorphButton_morphText)
				if (TextUtils.isEmpty(mText)) {
					mText = ""
				}
			}

			textSize =
				a.getDimensionPixelSize(
					R.styleable.SMorphButton_morphTextSize,
					context.resources.getDimensionPixelSize(R.dimen.morphbutton_textsize)
				)


			expandedRadius =
				a.getDimensionPixelSize(R.styleable.SMorphButton_morphExpandedRadius, -1)
					.toFloat()

			mHeight = a.getDimensionPixelSize(R.styleable.SMorphButton_morphHeight, -1)

			a.reference(context, R.styleable.SMorphButton_morphCustomFont)?.run {
				font = this
			}

			animated = a.boolean_(context, R.styleable.SMorphButton_morphAnimated, true)

		} finally {
			// Recycling in finally returns the TypedArray even if one of the reads throws.
			a.recycle()
		}

		// apply Attrs
		binding.text.text = mText
		binding.text.setTextColor(textColor)
		binding.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())

		try {
			font?.let {
				binding.text.setTypeface(
					ResourcesCompat.getFont(
						context,
						it
					)
				)
			}
		} catch (e: Exception) {
			// A font that fails to load is logged, and the text keeps its current typeface.
			Log.e(TAG, "Exception: ${e.localizedMessage}", e)
		}

		mOnClickListener = OnClickListener {}

		// White is treated as "leave the card's layout background alone", so an explicit white
		// attribute is not applied either.
		if (backgroundColor != Color.WHITE) {
			binding.button.setCardBackgroundColor(backgroundColor)
		}

		// Clicks are taken from the inner card rather than from this layout. The overridden
		// setOnClickListener only stores the listener, which customClickListener later invokes.
		binding.button.setOnClickListener { customClickListener() }

		val progress = binding.progress
		progress.indeterminateTintList = ColorStateList.valueOf(progressColor)
		progress.alpha = 0f

		if (expandedRadius != -1f) binding.button.radius = expandedRadius

		if (mHeight != -1) {
			val layout = binding.outerConstraint.layoutParams
			layout.height = mHeight
			binding.outerConstraint.layoutParams = layout
		}

		// get shortenedRadius on layout
		binding.outerConstraint.addOnLayoutChangeListener(object :
			OnLayoutChangeListener {
			override fun onLayoutChange(
				v: View,
				left: Int,
				top: Int,
				right: Int,
				bottom: Int,
				oldLeft: Int,
				oldTop: Int,
				oldRight: Int,
				oldBottom: Int
			) {
				// The listener removes itself, so the radius is measured on the first layout pass
				// only. For example, a 48 px tall card gives shortenedRadius 24.
				v.removeOnLayoutChangeListener(this)
				shortenedRadius = binding.button.height.toFloat() / 2f
				// When an expanded radius was given, it stays in place until an animation
				// interpolates toward shortenedRadius.
				if (expandedRadius == -1f) binding.button.radius = shortenedRadius
			}
		})
	}


	fun tintButton(color: Int) {
		try {
			binding.button.setCardBackgroundColor(color)
		} catch (e: Exception) {
			Log.e(javaClass.simpleName, "Error: ${e.localizedMessage}", e)
		}
	}

	fun disable() {
		binding.button.isEnabled = false
	}

	fun enable() {
		binding.button.isEnabled = true
	}

	val text: String
		get() = binding.text.text.toString()

	/** Se asigna una accio a realitzar abans que comenci el click (mOnClickListener)
	 *  @param condicionsPrevies és una llambda que retorna un boolean
	 */
	fun setCondicionsPrevies(condicionsPrevies: () -> Boolean) {
		mCondicions = condicionsPrevies
		mOnCondicionsNoComplertes = {}
	}

	/** Se asigna una accio a realitzar abans que comenci el click (mOnClickListener)
	 *  @param condicionsPrevies és una llambda que retorna un boolean
	 *  @param onCondicionsNoComplertes és una llambda que s'executa en cas de que les condiciones no es compleixin
	 */
	fun setCondicionsPrevies(
		condicionsPrevies: () -> Boolean,
		onCondicionsNoComplertes: () -> Unit
	) {
		mCondicions = condicionsPrevies
		mOnCondicionsNoComplertes = onCondicionsNoComplertes
	}

	/**
	 *  Remove las condiciones previas asignadas.
	 */
	fun removeCondicionsPrevies() {
		// mOnCondicionsNoComplertes is left as is, but it can no longer run because the condition
		// always passes.
		mCondicions = { true }
	}


	fun expandButton() {
		// Expanding is a no-op unless the button is shrunk. The flag is cleared only inside the
		// posted block.
		if (mIsInProgress) {
			mHandler.post {
				stopAnimation()
				mIsInProgress = false

				// The width animates from the current width back to mOriginalWidth. The radius
				// uses 1 - fraction, so it moves from shortenedRadius back to expandedRadius.
				mAnimator = ValueAnimator.ofInt(binding.button.width, mOriginalWidth).apply {
					duration = mAnimationDuration
					interpolator = AccelerateDecelerateInterpolator()
					addUpdateListener { value ->
						binding.button.radius = getRadius(1 - value.animatedFraction)
						binding.outerConstraint.cloneSet({
							binding.innerConstraint.cloneSet {
								// The progress indicator fades out over the first half: at
								// fraction 0.25 alpha is 0.5, and from 0.5 on it is 0. It is also
								// forced to 0 whenever the text is non-blank.
								var alpha = 1 - value.animatedFraction * 2
								if (alpha < 0f || binding.text.text.trim().isNotEmpty())
									alpha = 0f
								setAlpha(R.id.progress, alpha)
								// Text is restored from mText, which setText keeps, only after the
								// halfway point and only when empty.
								if (value.animatedFraction > 0.5f && binding.text.text.isEmpty()) {
									binding.text.text = mText
								}
							}
						}) {
							constrainWidth(R.id.button, value.animatedValue as Int)
						}
					}
					start()
				}
			}
		}
	}

	fun shortenButton() {
		shortenButton(null)
	}

	private fun shortenButton(onClick: OnClickListener?): Boolean {
		// The Boolean result is whether the block was queued on the handler, not whether the click
		// was delivered.
		return mHandler.post {
			stopAnimation()
			mIsInProgress = true
			if (mOriginalWidth == 0) {
				mOriginalWidth = binding.button.width
			}
			val height = binding.button.height

			// The target width equals the height, so the card ends square; with shortenedRadius at
			// half the height it ends round. For example, with expandedRadius 8 and
			// shortenedRadius 24, a fraction of 0.5 gives radius 8 + 16 × 0.5 = 16.
			mAnimator = ValueAnimator.ofInt(binding.button.width, height).apply {
				duration = mAnimationDuration
				interpolator = AccelerateDecelerateInterpolator()
				addUpdateListener { value ->
					binding.button.radius = getRadius(value.animatedFraction)
					Log.d("MorphButton", "Radius: ${binding.button.radius}")
					binding.outerConstraint.cloneSet({
						binding.innerConstraint.cloneSet {
							// The progress indicator stays invisible for the first half and then
							// fades in: at fraction 0.75 alpha is 0.75 × 2 - 1 = 0.5.
							setAlpha(R.id.progress, max(0f, value.animatedFraction * 2f - 1f))
							if (value.animatedFraction > 0.5f && binding.text.text.isNotEmpty())
								// The text is cleared past the halfway point; expandButton later
								// restores it from mText.
								binding.text.text = ""
						}
					}) {
						constrainWidth(R.id.button, value.animatedValue as Int)
					}
				}
				addListener(object : Animator.AnimatorListener {
					// Each animator gets its own listener, so this flag only tracks this
					// particular shorten run.
					private var mCancelled = false
					override fun onAnimationStart(animation: Animator) {}
					// The click listener fires only after the shortening animation ends; a
					// cancelled animation still reaches onAnimationEnd, but an interrupted shorten
					// does not deliver the click.
					override fun onAnimationEnd(animation: Animator) {
						if (!mCancelled) onClick?.onClick(binding.button)
					}

					override fun onAnimationCancel(animation: Animator) {
						mCancelled = true
					}
					override fun onAnimationRepeat(animation: Animator) {}
				})
				start()
			}
		}
	}

	fun setCancellable(cancellable: Boolean) {
		mCancellable = cancellable
	}

	fun setCancellable(cancellable: Boolean, onCancelListener: Runnable) {
		setCancellable(cancellable)
		setOnCancelListener(onCancelListener)
	}

	fun setCancellable(
		cancellable: Boolean,
		onCancelListener: () -> Unit = {}
	) {
		setCancellable(cancellable)
		// The lambda is wrapped in a Runnable so that cancel() can run it.
		setOnCancelListener(Runnable { onCancelListener() })
	}

	private fun setOnCancelListener(onCancelListener: Runnable?) {
		mOnCancelListener = onCancelListener
	}

	/**
	 * Returns false if the button is not shrunk. Otherwise it queues the expansion and runs the
	 * cancel listener immediately, before the posted expansion starts.
	 */
	fun cancel(): Boolean {
		if (!mIsInProgress) {
			return false
		}
		expandButton()
		if (mOnCancelListener != null) {
			mOnCancelListener!!.run()
		}
		return true
	}

	/**
	 * The enabled state lives on the inner card, which is where clicks are received. This layout's
	 * own enabled flag is left untouched.
	 */
	override fun setEnabled(enabled: Boolean) {
		binding.button.isEnabled = enabled
	}

	override fun isEnabled(): Boolean {
		return binding.button.isEnabled
	}

	private fun customClickListener() {
		if (animated) {
			if (mIsInProgress) {
				// While the button is shrunk, a click cancels it only if it is cancellable;
				// otherwise the click is ignored.
				if (mCancellable) this.cancel()
			} else if (!mCondicions()) {
				mOnCondicionsNoComplertes()
			} else {
				// The stored listener is passed along, so it fires only when the shortening
				// animation ends without being cancelled.
				shortenButton(mOnClickListener)
			}
		} else {
			if (!mCondicions()) {
				mOnCondicionsNoComplertes()
			} else {
				// Without animation the listener is called at once, and mIsInProgress never
				// changes.
				mOnClickListener?.onClick(binding.button)
			}
		}
	}

	override fun performClick(): Boolean {
		super.performClick()
		// Programmatic clicks take the same path as taps on the card. The method returns true
		// regardless of which branch ran.
		customClickListener()
		return true
	}

	override fun setOnClickListener(l: OnClickListener?) {
		mOnClickListener = l
	}

	private fun getRadius(perc: Float): Float {
		// Linear interpolation from expandedRadius (perc 0) to shortenedRadius (perc 1). With no
		// expanded radius set, the result is constant.
		return if (expandedRadius == -1f) shortenedRadius
		else expandedRadius + with(shortenedRadius - expandedRadius) { perc * this }
	}

	private fun stopAnimation() {
		try {
			if (mAnimator != null) {
				// Cancelling a running shorten sets its mCancelled flag before onAnimationEnd, so
				// the pending click is dropped.
				mAnimator!!.cancel()
			}
		} catch (ignored: Exception) {
		}
		mAnimator = null
	}

	private fun log(what: String) {
		Log.d("SMorphButton", what)
	}

	fun setText(text: CharSequence) {
		// mText is kept in sync so that expandButton can restore this text after the shortening
		// animation clears it.
		mText = text.toString()
		binding.text.text = text
	}

	fun setText(resourceId: Int) {
		mText = context.getString(resourceId)
		binding.text.setText(resourceId)
	}

	interface CondicionsPrevies {
		fun condicionsComplertes(): Boolean
	}
}
