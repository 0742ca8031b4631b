/*
 * Draws page dots for a ViewPager inside a ConstraintLayout: one background dot per page in a
 * horizontal LinearLayout, and a marker ImageView centred on a plain View anchor whose start
 * margin tracks the pager's scroll. The pager comes from attach, or from the viewPager attribute
 * id looked up in the root view once attached to a window. attach and onAdapterChanged keep a
 * DataSetObserver on the current adapter, and initViews tears down and rebuilds the dots and
 * marker when the pager, adapter or page count changes. onPageScrolled then only moves the anchor,
 * using mWidth as the step between neighbouring dots.
 */
package com.alletia.sbaseobjects.views

import android.content.Context
import android.content.res.ColorStateList
import android.database.DataSetObserver
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alletia.sbaseobjects.R
import com.alletia.sbaseobjects.objects.SFragmentActivity
import com.alletia.sbaseobjects.tools.boolean_
import com.alletia.sbaseobjects.tools.color
import com.alletia.sbaseobjects.tools.dimen
import kotlin.math.roundToInt

/**
 * Indicator class, comfortable and fully customizable
 */
class SViewPagerIndicator : ConstraintLayout, ViewPager.OnAdapterChangeListener,
    ViewPager.OnPageChangeListener {

    /**
     * Drawable resource ids for the background dots and the marker; the tints stay null when the
     * attribute gives no color, and then no tint is set.
     */
    private var mPageDrawable: Int = 0
    private var mCurrentPageDrawable: Int = 0
    private var mCurrentPageDrawableTint: Int? = null
    private var mBackgroundPageDrawableTint: Int? = null
    private var mMargin: Float = 0f
    private var mSize: Float = 0f
    /**
     * Distance from one dot's start to the next, one dot plus one gap, used as the step when
     * placing the marker.
     */
    var mWidth: Float = 0f
    /**
     * Resource id of the pager to look up on attach; 0 means none was given.
     */
    private var mViewPagerId: Int = 0

    /**
     * When true, the dot at the scroll position is hidden so only the marker shows there.
     */
    private var mBackgroundBallInvisible: Boolean = false

    var horizontalPadding: Int = 0
    var verticalPadding: Int = 0

    var currentPageIndicatorWidth: Int? = null
    var currentPageIndicatorHeight: Int? = null

    /**
     * Horizontal row holding the background indicators
     */
    private val mLinear: LinearLayout by lazy {
        // Built lazily on first use at addView in the constructor, after the attributes are read,
        // so its padding reflects svpiHorizontalPadding and svpiVerticalPadding.
        LinearLayout(context).apply {
            id = generateViewId()
            orientation = LinearLayout.HORIZONTAL
            setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        }
    }

    /**
     * Background-less anchor placed over the current dot, and the marker image laid out on it;
     * both stay null while fewer than two pages exist.
     */
    private var mCurrentPage: View? = null
    private var mCurrentPageIndicator: View? = null
    /**
     * Mirrors mLinear's dots so their visibility can be toggled while scrolling.
     */
    private val backIndicators: MutableList<View> = ArrayList()

    var mViewPager: ViewPager? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Defaults are set before reading so they remain if reading the attributes throws.
        this.horizontalPadding = dpToPx(8)
        this.verticalPadding = dpToPx(4)
        val a = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SViewPagerIndicator,
            0, 0
        )
        try {
            mPageDrawable = a.getResourceId(
                R.styleable.SViewPagerIndicator_pageDrawable,
                R.drawable.circle_unselected
            )

            mCurrentPageDrawable = a.getResourceId(
                R.styleable.SViewPagerIndicator_currentPageDrawable,
                R.drawable.circle_selected
            )

            mCurrentPageDrawableTint = a.color(
                context,
                R.styleable.SViewPagerIndicator_currentPageDrawableTint
            )

            mBackgroundPageDrawableTint = a.color(
                context,
                R.styleable.SViewPagerIndicator_backgroundPageDrawableTint
            )

            mMargin = a.getDimension(
                R.styleable.SViewPagerIndicator_margin,
                SFragmentActivity.dpToPx(context, 3).toFloat()
            )

            mSize = a.getDimension(
                R.styleable.SViewPagerIndicator_indicatorSize,
                SFragmentActivity.dpToPx(context, 6).toFloat()
            )
            // With margin 6 and size 12, neighbouring dots start 18 apart.
            mWidth = (mMargin + mSize)

            mViewPagerId = a.getResourceId(R.styleable.SViewPagerIndicator_viewPager, 0)

            mBackgroundBallInvisible = a.boolean_(
                context,
                R.styleable.SViewPagerIndicator_selectedBackgroundBallInvisible,
                false
            )

            this.verticalPadding =
                a.dimen(context, R.styleable.SViewPagerIndicator_svpiVerticalPadding)?.roundToInt()
                    ?: dpToPx(4)
            this.horizontalPadding = a
                .dimen(context, R.styleable.SViewPagerIndicator_svpiHorizontalPadding)?.roundToInt()
                ?: dpToPx(8)

            this.currentPageIndicatorWidth = a
                .dimen(
                    context,
                    R.styleable.SViewPagerIndicator_svpiCurrentPageIndicatorWidth
                )?.roundToInt()
            this.currentPageIndicatorHeight = a
                .dimen(
                    context,
                    R.styleable.SViewPagerIndicator_svpiCurrentPageIndicatorHeight
                )?.roundToInt()
        } catch (e: Exception) {
            // In the layout editor the error is shown as text; at runtime it is dropped and the
            // defaults set so far stay.
            if (isInEditMode) {
                addView(TextView(context).apply {
                    text =
                        "[DEBUG] Exception: ${e.localizedMessage}\n\n${e.stackTraceToString()}"
                })
            }
        } finally {
            a.recycle()
        }

        addView(mLinear)

        // Edit mode has no pager, so the preview is built at once with placeholder dots.
        if (isInEditMode) {
            initViews()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Runs only when an id was given and no pager is attached yet; a missing view, or one that
        // is not a ViewPager, fails the cast and is logged instead of crashing.
        if (mViewPagerId != 0 && mViewPager == null) {
            try {
                val view: View? = rootView.findViewById(mViewPagerId)
                attach(view as ViewPager)
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.localizedMessage}", e)
            }
        }
    }

    fun attach(pager: ViewPager) {
        this.mViewPager = pager

        pager.addOnAdapterChangeListener(this)
        pager.addOnPageChangeListener(this)

        if (pager.adapter != null) {
            try {
                pager.adapter?.registerDataSetObserver(mObserver)
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.localizedMessage}", e)
            }
        }

        initViews()
    }

    fun initViews() {
        if (!isInEditMode) SFragmentActivity.anima(this)
        // Earlier marker views and dots are removed first, so repeated calls rebuild rather than
        // stack.
        mCurrentPage?.let {
            removeView(it)
            mCurrentPage = null
        }

        mCurrentPageIndicator?.let {
            removeView(it)
            mCurrentPageIndicator = null
        }

        mLinear.removeAllViews()

        // Without an adapter the count is 0, or 3 in edit mode for the preview.
        val count = mViewPager?.adapter?.count ?: if (isInEditMode) 3 else 0

        // A single page or none gets no indicator; the views were already cleared, so nothing
        // shows.
        if (count <= 1) return

        val backSize = mSize.roundToInt()
        val backMargin = mMargin.roundToInt()

        // SecondLayer
        val currentPageId = View.generateViewId()
        // No background is set on the anchor, so it only fixes a dot-sized slot that the marker is
        // centred in.
        val currentPage = View(context)
        currentPage.id = currentPageId
        mCurrentPage = currentPage

        // SecondLayer - FirstChild
        val currentPageIndicatorId = View.generateViewId()
        val currentPageIndicator = ImageView(context)
        currentPageIndicator.id = currentPageIndicatorId
        currentPageIndicator.setImageResource(mCurrentPageDrawable)
        currentPageIndicator.scaleType = ImageView.ScaleType.FIT_XY
        mCurrentPageDrawableTint?.let {
            currentPageIndicator.imageTintList = ColorStateList.valueOf(it)
        }
        mCurrentPageIndicator = currentPageIndicator

        // FirstLayer
        backIndicators.clear()
        if (count > 0) {
            var i = 0
            do {
                val backIndicator = View(context)
                backIndicator.id = generateViewId()
                backIndicator.setBackgroundResource(mPageDrawable)
                mBackgroundPageDrawableTint?.let {
                    backIndicator.backgroundTintList =
                        ColorStateList.valueOf(it)
                }

                val params = LinearLayout.LayoutParams(backSize, backSize)

                // Only dots after the first get a leading gap, so dot i starts i times (size +
                // gap) after the padding, matching the mWidth step.
                if (i == 0) {
                    params.setMargins(0, 0, 0, 0)
                } else {
                    params.setMargins(backMargin, 0, 0, 0)
                }

                backIndicator.layoutParams = params
                mLinear.addView(backIndicator)
                backIndicators.add(backIndicator)
            } while (++i < count)
        }

        this.addView(currentPage)
        this.addView(currentPageIndicator)

        cloneSet {
            constrainWidth(currentPageId, backSize)
            constrainHeight(currentPageId, backSize)
            connect(
                currentPageId,
                ConstraintSet.TOP,
                ConstraintSet.PARENT_ID,
                ConstraintSet.TOP,
                verticalPadding
            )
            // Starts at the pager's current item, e.g. padding 16, mWidth 18 and item 2 give 16 +
            // 36 = 52.
            connect(
                currentPageId,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,
                horizontalPadding + (mWidth * (mViewPager?.currentItem ?: 0)).roundToInt()
            )

            // Tying all four sides of the marker to the anchor centres it, so a 24-wide marker on
            // a 12 dot sticks out 6 on each side.
            constrainWidth(currentPageIndicatorId, currentPageIndicatorWidth ?: backSize)
            constrainHeight(currentPageIndicatorId, currentPageIndicatorHeight ?: backSize)
            connect(
                currentPageIndicatorId,
                ConstraintSet.TOP,
                currentPageId,
                ConstraintSet.TOP
            )
            connect(
                currentPageIndicatorId,
                ConstraintSet.BOTTOM,
                currentPageId,
                ConstraintSet.BOTTOM
            )
            connect(
                currentPageIndicatorId,
                ConstraintSet.START,
                currentPageId,
                ConstraintSet.START
            )
            connect(
                currentPageIndicatorId,
                ConstraintSet.END,
                currentPageId,
                ConstraintSet.END
            )
        }
    }

    private val mObserver: DataSetObserver = object : DataSetObserver() {
        override fun onChanged() {
            super.onChanged()
            // Only a change in page count rebuilds; e.g. growing from 3 to 4 pages finds 3 dots
            // and calls initViews, and with one page the row holds no dots, so every change notice
            // rebuilds.
            val nrTabs = mViewPager?.adapter?.count ?: 0

            /*
             * If the data (number of tabs) have changed, then reinitialize all views
             */
            if (nrTabs != mLinear.childCount) {
                initViews()
            }
        }
    }

    override fun onAdapterChanged(
        viewPager: ViewPager,
        oldAdapter: PagerAdapter?,
        newAdapter: PagerAdapter?
    ) {

        // The observer moves from the old adapter to the new one so only the pager's current
        // adapter triggers rebuilds.
        if (oldAdapter != null) {
            try {
                oldAdapter.unregisterDataSetObserver(mObserver)
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.localizedMessage}", e)
            }
        }

        if (newAdapter != null) {
            try {
                newAdapter.registerDataSetObserver(mObserver)
            } catch (e: Exception) {
                Log.e(TAG, "Error: ${e.localizedMessage}", e)
            }
        }

        initViews()
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        // No anchor means fewer than two pages, so there is nothing to move.
        val currentPage = mCurrentPage ?: return
        // position is the page on the left of the scroll, so that page's dot is hidden and all
        // others are shown again.
        if (mBackgroundBallInvisible) {
            backIndicators.forEachIndexed { i, view ->
                view.visibility = if (position == i) INVISIBLE else VISIBLE
            }
        }

        // Move the current page marker along with the scroll offset
        cloneSet {
            // position plus the fraction scrolled gives a fractional page; e.g. position 1, offset
            // 0.5, mWidth 18 and padding 16 give 16 + 27 = 43, halfway between dots 1 and 2.
            connect(
                currentPage.id,
                ConstraintSet.START,
                ConstraintSet.PARENT_ID,
                ConstraintSet.START,
                horizontalPadding + (mWidth * (position + positionOffset)).roundToInt()
            )
        }
    }

    /**
     * Position is already tracked through onPageScrolled, so these callbacks have nothing to do.
     */
    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    companion object {
        private const val TAG = "SViewPagerIndicator"
    }
}
