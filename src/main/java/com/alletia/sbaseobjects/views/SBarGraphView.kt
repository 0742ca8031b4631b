package com.alletia.sbaseobjects.views

import android.animation.TimeInterpolator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.TextViewCompat
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.alletia.sbaseobjects.R
import com.alletia.sbaseobjects.objects.GraphValue
import com.alletia.sbaseobjects.tools.boolean_
import com.alletia.sbaseobjects.tools.color
import com.alletia.sbaseobjects.tools.dimen
import com.alletia.sbaseobjects.tools.dimenPixelSize
import com.alletia.sbaseobjects.tools.int_
import java.math.BigDecimal
import java.text.DecimalFormat
import kotlin.math.roundToInt

/**
 * Keeps several child lists in step: yLabels has yAxisHints entries, xBackgroundLines has one
 * fewer, and xLabels, xLabelPlaceholders, bars and barBackgrounds each have one entry per label.
 * The layout code indexes these lists in parallel, so they must be resized together.
 */
class SBarGraphView : ConstraintLayout {

    // region Variables
    var listener: SBarGraphViewListener? = null

    /**
     * Index of the highlighted bar background, or null when no bar is highlighted. Each assignment
     * repaints every background at once, so there is no separate redraw step.
     */
    private var selectedBarIndex: Int? = null
        set(value) {
            field = value

            // The selected background gets a solid fill in the ripple colour, and every other
            // background gets the normal ripple drawable. Assigning null therefore resets all of
            // them to the unselected look.
            barBackgrounds.forEachIndexed { index, view ->
                if (value == null || index != value) {
                    view.background = getRippleDrawable(barBackgroundColor, barBackgroundRippleColor)
                } else {
                    view.setBackgroundColor(barBackgroundRippleColor)
                }
            }
        }

    /**
     * The two axis colours are applied only when xAxisView and yAxisView are first created, so a
     * later change to these fields does not repaint the axes.
     */
    private var xAxisColor: Int = Color.argb(50, 0, 0, 0)
    private var yAxisColor: Int = 0
    private var barBackgroundColor: Int = Color.parseColor("#00ffffff")
    private var barBackgroundRippleColor: Int = Color.parseColor("#dddddd")
    /**
     * Number of y labels. The scale is split into yAxisHints - 1 equal steps; with 3 and a top of
     * 15 the labels read 15, 7.5 and 0. The guide lines number one fewer, because the last label
     * sits on the x axis.
     */
    private var yAxisHints: Int = 3
    private var yAxisHintTextColor = Color.BLACK
    private var xAxisHintLineColor: Int = Color.argb(20, 0, 0, 0)
    private var xAxisHintTextColor = Color.BLACK
    /**
     * Id of a 1x1 px marker view that processViews creates on first use and centres on the first y
     * label.
     */
    private var topLimitId: Int = ConstraintLayout.generateViewId()

    /**
     * Id of the debug text view. processViews looks it up by this id and creates it only when it
     * is missing.
     */
    private val debugViewId: Int = ConstraintLayout.generateViewId()
    /**
     * Each new series discards the current hint views and builds fresh ones through prepareHint,
     * so the hint ball picks up the new series colour.
     */
    private var graphData: GraphValue? = null
        set(value) {
            field = value
            setHintArrow(null)
            setHintCard(null)
            prepareHint()
        }

    /**
     * Text size in px for the x labels; when null they use 12sp.
     */
    private var xAxisHintTextSize: Int? = null
    /**
     * Text size in px for the y labels; when null they auto-size between 6sp and 12sp.
     */
    private var yAxisHintTextSize: Int? = null
    /**
     * Minimum height in px for each x label, rounded to whole pixels when it is applied.
     */
    private var xAxisHintMinHeight: Float? = null
    /**
     * Rotation in degrees applied to each x label when it is created.
     */
    private var xAxisHintAngle: Int = 0
    /**
     * When false, tapping a bar still notifies the listener and sets the highlight, but
     * showHintForBar places no hint.
     */
    private var floatingHints: Boolean = true

    /**
     * Fixed top of the y scale. It is used only when the series has no customMax, and setting it
     * re-lays out the chart at once outside the editor.
     */
    var yAxisTopValue: Double? = null
        set(value) {
            field = value

            if (!isInEditMode) {
                processViews()
            }
        }

    /**
     * Adds tinted backgrounds to the helper views and shows a text view listing each bar's index
     * and value. Setting it re-lays out the chart outside the editor; it returns early when no
     * data is set yet.
     */
    var debugMode: Boolean = false
        set(value) {
            field = value

            if (!isInEditMode) {
                processViews()
            }
        }

    /**
     * Floating hint views. The arrow and the card are added directly to the hint holder, and the
     * other views sit inside the card.
     */
    private var hintCard: CardView? = null
    private var hintArrow: LinearLayout? = null
    private var hintImage: ImageView? = null
    private var hintConstraint: ConstraintLayout? = null
    private var hintLabel: TextView? = null
    private var hintBall: ImageView? = null
    private var hintName: TextView? = null
    private var hintValue: TextView? = null
    private var hintColon: TextView? = null

    /**
     * ConstraintLayout that will hold the floating hint.
     * When this value is set, the current hint will be reset and removed from current parent.
     */
    var floatingHintParent: ConstraintLayout? = null
        set(value) {
            // Remove current hint
            setHintArrow(null)
            // The removal runs while field still holds the old parent, so the views come off the
            // layout they were actually added to. field is assigned last for that reason.
            setHintCard(null)

            // Only the references are cleared here; prepareHint rebuilds the hint in the new
            // parent on the next processViews or setData.
            hintImage = null
            hintConstraint = null
            hintLabel = null
            hintBall = null
            hintName = null
            hintValue = null
            hintColon = null

            field = value
        }

    /**
     * Axis lines, created once by processViews and reused after that.
     */
    internal var xAxisView: View? = null
    internal var yAxisView: View? = null
    /**
     * Container for the bars and their backgrounds. It is added to this view the first time it is
     * read, so every later access returns the same attached child.
     */
    internal val barsConstraint: ConstraintLayout by lazy {
        ConstraintLayout(context).apply {
            id = View.generateViewId()
            this@SBarGraphView.addView(this)
        }
    }
    /**
     * Fixed width in px for every y label; when null processViews uses 48dp.
     */
    internal var yAxisHintWidth: Int? = null
    /**
     * Fresh barrier id, generated only when the y label count changed.
     */
    internal var yLabelsBarrierId: Int = 0

    /**
     * Views reused across processViews calls. Each list grows or shrinks by adding or removing
     * views at its end.
     */
    internal val yLabels: MutableList<TextView> = mutableListOf()
    internal val xBackgroundLines: MutableList<View> = mutableListOf()
    internal val xLabels: MutableList<AppCompatTextView> = mutableListOf()
    internal val xLabelPlaceholders: MutableList<View> = mutableListOf()
    /**
     * Copy of the labels passed to setData. Its size sets the number of columns and bars.
     */
    internal val labels: MutableList<String> = mutableListOf()

    /**
     * bars[i] is drawn inside barBackgrounds[i]. The background takes taps and the highlight, and
     * the bar shows the value.
     */
    internal val bars: MutableList<View> = mutableListOf()
    internal val barBackgrounds: MutableList<View> = mutableListOf()
    // endregion

    private var bgColor: Int? = null
    /**
     * When set, replaces the series colour on every bar.
     */
    private var editorBarColor: Int? = null
    /**
     * Text colour for the hint texts; when null they keep the TextView default.
     */
    private var floatingHintTextColor: Int? = null

    // region Constructors
    constructor(context: Context) : super(context) {
        // Every constructor ends in readAttrs, which always calls onCreated, so the editor preview
        // is built whichever constructor inflates the view.
        readAttrs(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttrs(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttrs(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        readAttrs(context, attrs)
    }
    // endregion

    // region Private methods

    private fun readAttrs(context: Context, attrs: AttributeSet?) {
        // Without attrs no styled values are read, but onCreated still runs below.
        attrs?.also {
            try {
                val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.SBarGraphView, 0, 0)
                // indexCount counts only the attributes actually set, so any attribute left out
                // keeps its field default.
                val count: Int = typedArray.indexCount

                if (count > 0) {
                    for (i in 0 until count) {
                        val index = typedArray.getIndex(i)

                        when (index) {
                            R.styleable.SBarGraphView_sbgXAxisColor -> typedArray.color(context, index)?.also { xAxisColor = it }
                            R.styleable.SBarGraphView_sbgYAxisColor -> typedArray.color(context, index)?.also { yAxisColor = it }
                            R.styleable.SBarGraphView_sbgYAxisHints -> typedArray.int_(context, index)?.also { yAxisHints = it }
                            R.styleable.SBarGraphView_sbgYAxisWidth -> typedArray.dimenPixelSize(context, index)?.also { yAxisHintWidth = it }
                            R.styleable.SBarGraphView_sbgBackgroundColor -> typedArray.color(context, index)?.also { bgColor = it }
                            // The debugMode setter runs processViews here, but graphData is still
                            // null during construction, so that call returns without building
                            // anything.
                            R.styleable.SBarGraphView_sbgDebugMode -> debugMode = typedArray.boolean_(context, index, false)
                            R.styleable.SBarGraphView_sbgYAxisHintTextSize -> typedArray.dimenPixelSize(context, index)?.also { yAxisHintTextSize = it }
                            R.styleable.SBarGraphView_sbgXAxisHintTextSize -> typedArray.dimenPixelSize(context, index)?.also { xAxisHintTextSize = it }
                            R.styleable.SBarGraphView_sbgXAxisHintMinHeight -> typedArray.dimen(context, index)?.also { xAxisHintMinHeight = it }
                            R.styleable.SBarGraphView_sbgXAxisHintAngle -> typedArray.int_(context, index)?.also { xAxisHintAngle = it }
                            R.styleable.SBarGraphView_sbgFloatingHints -> floatingHints = typedArray.boolean_(context, index, true)
                            R.styleable.SBarGraphView_sbgXAxisHintLineColor -> typedArray.color(context, index)?.also { xAxisHintLineColor = it }
                            R.styleable.SBarGraphView_sbgXAxisHintTextColor -> typedArray.color(context, index)?.also { xAxisHintTextColor = it }
                            R.styleable.SBarGraphView_sbgBarBackgroundColor -> typedArray.color(context, index)?.also { barBackgroundColor = it }
                            R.styleable.SBarGraphView_sbgBarBackgroundRipple -> typedArray.color(context, index)?.also { barBackgroundRippleColor = it }
                            R.styleable.SBarGraphView_sbgEditorBarColor -> typedArray.color(context, index)?.also { editorBarColor = it }
                            R.styleable.SBarGraphView_sbgFloatingHintTextColor -> typedArray.color(context, index)?.also { floatingHintTextColor = it }
                        }
                    }
                }

                // Recycling returns the TypedArray to the framework pool; it must not be read
                // after this line.
                typedArray.recycle()
            } catch (e: Exception) {
                Log.e("SSideMenu", "Error: ${e.localizedMessage}", e)
            }
        }

        // Runs after the attributes are read, so the editor preview uses the configured colours
        // and sizes.
        onCreated()
    }

    /**
     * Replaces the series and the x labels and rebuilds the chart. labels must not be empty, since
     * processViews calls first() and last() on the per-label lists and those throw
     * NoSuchElementException on an empty list.
     */
    fun setData(graphValue: GraphValue, labels: List<String>) {
        // The first call lays out with no animation; any call after data exists animates the bar
        // heights over 160 ms.
        val processed = this.graphData != null

        // The graphData setter rebuilds the hint before the views are processed.
        graphData = graphValue
        this.labels.clear()
        this.labels.addAll(labels)
        // Clears the highlight so an index from the previous data does not stay coloured.
        selectedBarIndex = null

        processViews(processed)
    }

    /**
     * Swaps the hint arrow: removes the current one from whichever layout holds it, then adds
     * value to floatingHintParent or to this view. Passing null only removes the current arrow.
     */
    private fun setHintArrow(value: LinearLayout?) {
        try {
            hintArrow?.also {
                when (val parent = floatingHintParent) {
                    null -> this@SBarGraphView.removeView(hintArrow)
                    else -> parent.removeView(it)
                }
            }
        } catch (e: Exception) {
            // A failure while removing is logged, and the new arrow is still assigned and added.
            Log.e("SBarGraphView", "Error: ${e.localizedMessage}", e)
        }

        hintArrow = value

        value?.also {
            (floatingHintParent ?: this).addView(it)
        }
    }

    /**
     * Same swap as setHintArrow, applied to the hint card.
     */
    private fun setHintCard(value: CardView?) {
        try {
            hintCard?.also {
                when (val parent = floatingHintParent) {
                    null -> this@SBarGraphView.removeView(hintCard)
                    else -> parent.removeView(it)
                }
            }
        } catch (e: Exception) {
            Log.e("SBarGraphView", "Error: ${e.localizedMessage}", e)
        }

        hintCard = value

        value?.also {
            (floatingHintParent ?: this).addView(it)
        }
    }

    /**
     * Only in the layout editor: loads a sample series with 12 labels and lays it out, so the
     * preview is not empty.
     */
    private fun onCreated() {
        if (this.isInEditMode) {
            graphData = GraphValue(
                    "Test1",
                    Color.parseColor("#303030"),
                    Color.parseColor("#a0a0a0"),
                    "kg",
                    2,
                    listOf(
                            10.3, 4.0, 8.9, 15.0, 11.25,
                            0, 1, 2, 3, 4, 5, 6
                    ),
                    false,
                    20
            )

            labels.clear()
            labels.addAll(listOf("ene.", "feb.", "mar.", "abr.", "may.", "jun.", "jul.", "ago.", "sep.", "oct.", "nov.", "dic."))

            // The debugMode and yAxisTopValue setters skip processViews in the editor, so this is
            // the only layout pass there.
            processViews()
        }
    }

    /**
     * Builds the floating hint unless both the arrow and the card already exist, and returns
     * whether it built one. The views start INVISIBLE and are placed by showHintForBar.
     */
    private fun prepareHint(): Boolean {
        return if (this.hintArrow != null &&
                hintCard != null
        ) {
            false
        } else {
            // setHintArrow already stores this view in hintArrow and adds it to the holder; the
            // outer assignment stores the same instance again.
            this.hintArrow = LinearLayout(context).apply {
                id = View.generateViewId()
                visibility = View.INVISIBLE
                if (debugMode) {
                    setBackgroundColor(Color.parseColor("#88ff0000"))
                }
                elevation = 8f
                this@SBarGraphView.setHintArrow(this)
            }

            hintImage = ImageView(context).apply {
                id = View.generateViewId()
                // addView must run before layoutParams is read. Adding the view gives it the
                // LinearLayout's default params, which are then sized to 7x4 dp.
                hintArrow?.addView(this)
                layoutParams = layoutParams.apply {
                    width = dpToPx(7)
                    height = dpToPx(4)
                }
                setImageResource(R.drawable.down)
                scaleType = ImageView.ScaleType.FIT_XY
                imageTintList = ColorStateList.valueOf(Color.WHITE)
            }

            // The card's elevation is just below the arrow's (7 vs 8), so the arrow draws over the
            // card where the two meet.
            hintCard = CardView(context).apply {
                id = View.generateViewId()
                radius = dpToPx(4).toFloat()
                elevation = 7f
                visibility = View.INVISIBLE
                if (debugMode) {
                    setBackgroundColor(Color.parseColor("#880000ff"))
                }
                this@SBarGraphView.setHintCard(this)
            }

            // Clickable content of the card; tapping it hides the hint, clears the highlight and
            // reports onBarUnselected.
            hintConstraint = ConstraintLayout(context).apply {
                id = View.generateViewId()
                background = getRippleDrawable(Color.WHITE, Color.parseColor("#dddddd"))
                setOnClickListener {
                    hideHint()
                    selectedBarIndex = null
                    listener?.onBarUnselected()
                }
                hintCard?.addView(this)
            }

            hintLabel = TextView(context).apply {
                id = View.generateViewId()
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                floatingHintTextColor?.also { setTextColor(it) }

                if (isInEditMode) {
                    text = "feb."
                }

                hintConstraint?.addView(this)
            }

            hintBall = ImageView(context).apply {
                id = View.generateViewId()
                setImageResource(R.drawable.graph_hint_ball)
                // Tints the ball with the series colour at build time; showHintForBar tints it
                // again each time it shows the hint.
                imageTintList = ColorStateList.valueOf(graphData?.color ?: Color.parseColor("#dddddd"))
                hintConstraint?.addView(this)
            }

            hintName = TextView(context).apply {
                id = View.generateViewId()
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                floatingHintTextColor?.also { setTextColor(it) }

                if (isInEditMode) {
                    text = "Ventas"
                }

                hintConstraint?.addView(this)
            }

            hintColon = TextView(context).apply {
                id = View.generateViewId()
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                floatingHintTextColor?.also { setTextColor(it) }
                text = ":"
                hintConstraint?.addView(this)
            }

            hintValue = TextView(context).apply {
                id = View.generateViewId()
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                floatingHintTextColor?.also { setTextColor(it) }

                if (isInEditMode) {
                    text = "4 €"
                }

                // Keeps the current typeface family and makes the value text bold.
                setTypeface(typeface, Typeface.BOLD)
                hintConstraint?.addView(this)
            }

            // Lays out the card content: the label at the top start, then a row of ball, name,
            // colon and value under it. The value's baseline aligns the row, and the value pins
            // the card's end and bottom, which sets the card's wrapped size.
            hintConstraint?.cloneSet {
                hintLabel!!.also {
                    constrainWidth(it.id, ConstraintSet.WRAP_CONTENT)
                    constrainHeight(it.id, ConstraintSet.WRAP_CONTENT)
                    connect(it.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dpToPx(8))
                    connect(it.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, dpToPx(6))
                }

                hintBall!!.also {
                    constrainWidth(it.id, dpToPx(8))
                    constrainHeight(it.id, dpToPx(8))
                    // Connecting both the top and the bottom to the name centres the 8dp ball
                    // vertically on the name text.
                    connect(it.id, ConstraintSet.TOP, hintName!!.id, ConstraintSet.TOP, dpToPx(2))
                    connect(it.id, ConstraintSet.BOTTOM, hintName!!.id, ConstraintSet.BOTTOM, dpToPx(2))
                    connect(it.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, dpToPx(8))
                }

                hintName!!.also {
                    constrainWidth(it.id, ConstraintSet.WRAP_CONTENT)
                    constrainHeight(it.id, ConstraintSet.WRAP_CONTENT)
                    connect(it.id, ConstraintSet.START, hintBall!!.id, ConstraintSet.END, dpToPx(4))
                    // The name and the colon align on the value's baseline, so their smaller 12sp
                    // text lines up with the 14sp value.
                    connect(it.id, ConstraintSet.BASELINE, hintValue!!.id, ConstraintSet.BASELINE)
                }

                hintColon!!.also {
                    constrainWidth(it.id, ConstraintSet.WRAP_CONTENT)
                    constrainHeight(it.id, ConstraintSet.WRAP_CONTENT)
                    connect(it.id, ConstraintSet.BASELINE, hintValue!!.id, ConstraintSet.BASELINE)
                    connect(it.id, ConstraintSet.START, hintName!!.id, ConstraintSet.END)
                }

                hintValue!!.also {
                    constrainWidth(it.id, ConstraintSet.WRAP_CONTENT)
                    constrainHeight(it.id, ConstraintSet.WRAP_CONTENT)
                    connect(it.id, ConstraintSet.START, hintColon!!.id, ConstraintSet.END, dpToPx(6))
                    connect(it.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, dpToPx(8))
                    connect(it.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, dpToPx(6))
                    // The value hangs 4dp under the label, which keeps the label above the whole
                    // row.
                    connect(it.id, ConstraintSet.TOP, hintLabel!!.id, ConstraintSet.BOTTOM, dpToPx(4))
                }
            }

            // Returned only when new hint views were made; no caller in this class uses the
            // result.
            true
        }
    }

    /**
     * Rebuilds the chart for the current graphData and labels and does nothing while graphData is
     * null. It reconciles the child counts, sets texts and colours, then applies two
     * ConstraintSets: this layout first, then barsConstraint, animated over 160 ms when animated
     * is true and the view is not in the editor.
     */
    private fun processViews(animated: Boolean = false) {
        val graphData = this.graphData ?: return

        // Helper views are found by their fixed ids, so repeated calls reuse them and do not stack
        // duplicates.
        val topLimit: View = findViewById(topLimitId)
            ?: View(context).apply {
                id = topLimitId
                addView(this)
            }

        // Its text is appended on every pass in the bar loop below and is never cleared here.
        val debugView: TextView =
            findViewById(debugViewId)
                ?: TextView(context).apply {
                    id = debugViewId
                    setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
                    elevation = 12f
                    addView(this)
                }

        bgColor?.also {
            this.setBackgroundColor(it)
        }

        // maxValue is the value at the top label, and division is the step between neighbouring
        // labels.
        var maxValue = Double.MIN_VALUE
        var division = 0.0
        val yLabelsToChain: MutableList<Int> = mutableListOf()

        // Precedence: the series' customMax, then yAxisTopValue, then the largest value in the
        // series. also returns its receiver, so a non-null customMax skips both fallbacks.
        graphData.customMax?.also {
            maxValue = it.toDouble()
            division = maxValue / (yAxisHints - 1)
        } ?: yAxisTopValue?.also {
            maxValue = it
            division = maxValue / (yAxisHints - 1)
        } ?: run {
            try {
                // Example: values 10.3, 4.0 and 15.0 with 3 hints give maxValue 15 and division 15
                // / 2 = 7.5.
                graphData.values.forEach { number ->
                    if (number.toDouble() > maxValue) {
                        maxValue = number.toDouble()
                    }
                }
                division = maxValue / (yAxisHints - 1)
            } catch (e: Exception) {
                Log.e("SBarGraphView", "Error ${e.localizedMessage}", e)
            }
        }

        // Set when y labels are added or removed. Only then is a new barrier id made and the
        // barrier rebuilt.
        var labelsChanged = false
        while (yLabels.size < yAxisHints) {
            AppCompatTextView(context).apply {
                id = View.generateViewId()
                // A fixed px size replaces auto-sizing; without it the text shrinks in 1sp steps
                // from 12sp down to 6sp to fit on one line.
                yAxisHintTextSize?.also { setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat()) }
                        ?: TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 6, 12, 1, TypedValue.COMPLEX_UNIT_SP)

                setTextColor(yAxisHintTextColor)
                gravity = Gravity.END or Gravity.CENTER_VERTICAL
                // The labels are right-aligned, and the 32dp minimum keeps short values from
                // collapsing the column.
                minWidth = dpToPx(32)
                maxLines = 1
                setLines(1)
                addView(this)
                labelsChanged = true
                yLabels.add(this)
            }
        }
        // Extra labels are removed from the end of the list, so the remaining ones keep their ids
        // and constraints.
        while (yLabels.size > yAxisHints) {
            yLabels.last().also { removeView(it) }.also { yLabels.remove(it) }
            labelsChanged = true
        }

        // One guide line for each y label except the last one, which sits on the x axis instead.
        while (xBackgroundLines.size < yAxisHints - 1) {
            View(context)
                .apply {
                    id = View.generateViewId()
                    setBackgroundColor(xAxisHintLineColor)
                    addView(this)
                }
                .also { xBackgroundLines.add(it) }
        }

        while (xBackgroundLines.size > yAxisHints - 1) {
            xBackgroundLines.last()
                .also { removeView(it) }
                .also { xBackgroundLines.remove(it) }
        }

        // Each label gets a text view and a placeholder. The 2dp placeholders form a spread chain
        // that sets each column's width, and the bars and labels align to them.
        while (xLabels.size < labels.size) {
            AppCompatTextView(context).apply {
                id = View.generateViewId()
                xAxisHintTextSize?.also { setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat()) }
                        ?: setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)

                setTextColor(xAxisHintTextColor)
                gravity = Gravity.CENTER
                // xAxisHintMinHeight and the rotation are applied only when a label is created, so
                // existing labels keep their earlier values.
                xAxisHintMinHeight?.also { minHeight = it.roundToInt() }
                rotation = xAxisHintAngle.toFloat()
                if (debugMode) {
                    setBackgroundColor(Color.parseColor("#5500ff00"))
                }
                addView(this)
                xLabels.add(this)
            }
            // Placeholders are added and removed together with the labels, so
            // xLabelPlaceholders[i] always belongs to xLabels[i].
            View(context)
                .apply {
                    id = View.generateViewId()
                    if (debugMode) {
                        setBackgroundColor(Color.parseColor("#55ff0000"))
                    }
                    addView(this)
                }
                .also { xLabelPlaceholders.add(it) }
        }

        // Removes a label and its placeholder from the end while there are more than the labels
        // need.
        while (xLabels.size > labels.size) {
            xLabels.last()
                .also { removeView(it) }
                .also { xLabels.remove(it) }

            xLabelPlaceholders.last()
                .also { removeView(it) }
                .also { xLabelPlaceholders.remove(it) }
        }

        if (debugMode) {
            barsConstraint.setBackgroundColor(Color.parseColor("#5055ff44"))
        }

        // Each column adds its background before its bar, so the bar is added to barsConstraint
        // later and draws above the background.
        while (bars.size < labels.size) {
            View(context)
                .apply {
                    id = View.generateViewId()
                    barsConstraint.addView(this)
                    barBackgrounds.add(this)
                }

            View(context)
                .apply {
                    id = View.generateViewId()
                    barsConstraint.addView(this)
                }
                .also { bars.add(it) }
        }

        // Bars and backgrounds are trimmed in separate loops, and both end with labels.size
        // entries.
        while (bars.size > labels.size) {
            bars.last()
                .also { barsConstraint.removeView(it) }
                .also { bars.remove(it) }
        }

        while (barBackgrounds.size > labels.size) {
            barBackgrounds.last()
                .also { barsConstraint.removeView(it) }
                .also { barBackgrounds.remove(it) }
        }

        // Re-applied on every pass so a new series colour reaches the bars that already exist.
        bars.forEach {
            if (editorBarColor == null) {
                it.background = getRippleDrawable(graphData.color, graphData.rippleColor)
            } else {
                it.background = getRippleDrawable(editorBarColor!!, graphData.rippleColor)
            }
        }

        // Re-applied on every pass, which also clears any highlight. The click listeners are
        // replaced so they read the current graphData.
        barBackgrounds.forEachIndexed { index, view ->
            view.background = getRippleDrawable(barBackgroundColor, barBackgroundRippleColor)
            view.setOnClickListener {
                // An index with no value, when there are more labels than values, is reported as
                // 0.
                listener?.onBarSelected(index, graphData.values.getOrNull(index) ?: 0)
                showHintForBar(index)
                // The highlight is set 80 ms after the tap through the main looper; the listener
                // and the hint are handled first.
                Handler(Looper.getMainLooper()).postDelayed({
                    selectedBarIndex = index
                }, 80)
            }
        }

        // The barrier is created only in this pass, with the ids of all current y labels.
        if (labelsChanged) {
            yLabelsBarrierId = View.generateViewId()

            yLabels.forEach {
                yLabelsToChain.add(it.id)
            }
        }

        // Label i shows (maxValue - division * i) / yHintDivision, rounded to the series rounding.
        // Example: top 15, 3 hints, yHintDivision 1, rounding 2, unit kg gives "15,00", "7,50" and
        // "0,00"; with ",00" removed the labels read "15 kg", "7,50 kg" and "0 kg".
        yLabels.forEachIndexed { index, textView ->
            val toShow = "${
                round(
                    maxValue.minus(division.times(index)) / graphData.yHintDivision,
                    graphData.rounding
                ).replace(",00", "")
            }${graphData.valueSuffix ?: ""} ${graphData.unit}"
            // trim drops the trailing space left when unit is empty.
            textView.text = toShow.trim()

            if (debugMode) {
                textView.setBackgroundColor(Color.parseColor("#330000ff"))
            } else {
                textView.setBackgroundColor(Color.TRANSPARENT)
            }
        }

        // The axes are created once; later passes only constrain them again.
        if (this.xAxisView == null) {
            this.xAxisView = View(context).apply {
                id = View.generateViewId()
                setBackgroundColor(xAxisColor)
                addView(this)
            }
        }
        if (this.yAxisView == null) {
            this.yAxisView = View(context).apply {
                id = View.generateViewId()
                setBackgroundColor(yAxisColor)
                addView(this)
            }
        }

        // Creates the hint if setData or a change of floatingHintParent removed it.
        prepareHint()

        // cloneSet applies the outer set with no transition and then runs this first lambda at
        // once. So the outer layout is in place before barsConstraint's own set is applied.
        this.cloneSet({
            barsConstraint.animateSetChanges(if (!this.isInEditMode && animated) 160L else 0L) {
                // Each bar spans its background's width less 2dp on each side, and its height is
                // set from its value.
                bars.forEachIndexed { index, view ->
                    view.also {
                        connect(it.id, ConstraintSet.START, barBackgrounds[index].id, ConstraintSet.START, dpToPx(2))
                        connect(it.id, ConstraintSet.END, barBackgrounds[index].id, ConstraintSet.END, dpToPx(2))
                        connect(it.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                        connect(it.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                        constrainWidth(it.id, 0)
                        // A 0 size with both sides connected means the bar fills its constraints,
                        // unless a fixed or percent height below replaces that.
                        constrainHeight(it.id, 0)

                        // Height ratio = value / maxValue. Example with maxValue 15: 15 gives 1
                        // and is capped at 0.999999, 7.5 gives 0.5, and 0 gets a 1px height.
                        graphData.values.getOrNull(index)?.also {
                            debugView.text = debugView.text.toString() + "\nIndex[$index], Value[$it]"
                            (it.toDouble() / maxValue).toFloat()
                                .also {
                                    if (it >= 1) {
                                        // Capped just below the full height
                                        constrainPercentHeight(view.id, 0.999999f)
                                    } else if (it == 0f) {
                                        constrainHeight(view.id, 1)
                                    } else {
                                        constrainPercentHeight(view.id, it)
                                    }
                                }

                        } ?: run {
                            // A bar with no value at its index, when there are more labels than
                            // values, is drawn 1px high.
                            constrainHeight(view.id, 1)
                        }

                        // A vertical bias of 1 pushes each shorter bar to the bottom of
                        // barsConstraint, so bars grow upward from the x axis.
                        setVerticalBias(it.id, 1f)
                    }
                }

                // The backgrounds form a horizontal chain across barsConstraint with 1dp gaps, and
                // each is as tall as the container. With one background, the index 0 branch pins
                // it to both parent edges.
                barBackgrounds.forEachIndexed { index, view ->
                    view.also { viewInstance ->
                        when (index) {
                            0 -> {
                                connect(
                                        viewInstance.id,
                                        ConstraintSet.START,
                                        ConstraintSet.PARENT_ID,
                                        ConstraintSet.START
                                )

                                // With several backgrounds the first one links to the next; the
                                // last and middle ones are handled by the branches below.
                                if (barBackgrounds.size > 1) {
                                    connect(
                                            viewInstance.id,
                                            ConstraintSet.END,
                                            barBackgrounds[index + 1].id,
                                            ConstraintSet.START,
                                            dpToPx(1)
                                    )

                                    addToHorizontalChain(viewInstance.id, ConstraintSet.PARENT_ID, barBackgrounds[index + 1].id)
                                } else {
                                    connect(
                                            viewInstance.id,
                                            ConstraintSet.END,
                                            ConstraintSet.PARENT_ID,
                                            ConstraintSet.END
                                    )

                                    addToHorizontalChain(viewInstance.id, ConstraintSet.PARENT_ID, ConstraintSet.PARENT_ID)
                                }
                            }
                            // Checked after 0, so a single background never reaches this branch.
                            barBackgrounds.size - 1 -> {
                                connect(
                                        viewInstance.id,
                                        ConstraintSet.START,
                                        barBackgrounds[index - 1].id,
                                        ConstraintSet.END,
                                        dpToPx(1)
                                )

                                connect(
                                        viewInstance.id,
                                        ConstraintSet.END,
                                        ConstraintSet.PARENT_ID,
                                        ConstraintSet.END
                                )

                                addToHorizontalChain(viewInstance.id, barBackgrounds[index - 1].id, ConstraintSet.PARENT_ID)
                            }
                            else -> {
                                connect(
                                        viewInstance.id,
                                        ConstraintSet.START,
                                        barBackgrounds[index - 1].id,
                                        ConstraintSet.END,
                                        dpToPx(1)
                                )

                                connect(
                                        viewInstance.id,
                                        ConstraintSet.END,
                                        barBackgrounds[index + 1].id,
                                        ConstraintSet.START,
                                        dpToPx(1)
                                )

                                addToHorizontalChain(viewInstance.id, barBackgrounds[index - 1].id, barBackgrounds[index + 1].id)
                            }
                        }

                        connect(viewInstance.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                        connect(viewInstance.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                        constrainWidth(viewInstance.id, 0)
                        constrainHeight(viewInstance.id, 0)
                        // Half alpha keeps the background and its highlight lighter than the bars
                        // drawn over it.
                        setAlpha(viewInstance.id, 0.5f)
                    }
                }
            }
        }) {
            // The outer set: debug view visibility, label columns, y labels, barrier, bar
            // container, axes and guide lines.
            setVisibility(debugView.id, if (debugMode) View.VISIBLE else View.GONE)

            // The placeholder chain runs from 4dp past the end of the first y label to 4dp before
            // the parent's end, and CHAIN_SPREAD shares the width evenly among the columns.
            xLabelPlaceholders.forEachIndexed { index, view ->
                view.also { viewInstance ->
                    when (index) {
                        0 -> {
                            connect(
                                    viewInstance.id,
                                    ConstraintSet.START,
                                    yLabels.first().id,
                                    ConstraintSet.END,
                                    dpToPx(4)
                            )

                            // With several placeholders the first one links to the next; a single
                            // placeholder spans the whole width on its own.
                            if (xLabelPlaceholders.size > 1) {
                                connect(
                                        viewInstance.id,
                                        ConstraintSet.END,
                                        xLabelPlaceholders[index + 1].id,
                                        ConstraintSet.START,
                                        dpToPx(1)
                                )

                                addToHorizontalChain(viewInstance.id, ConstraintSet.PARENT_ID, xLabelPlaceholders[index + 1].id)
                            } else {
                                connect(
                                        viewInstance.id,
                                        ConstraintSet.END,
                                        ConstraintSet.PARENT_ID,
                                        ConstraintSet.END,
                                        dpToPx(4)
                                )

                                addToHorizontalChain(viewInstance.id, ConstraintSet.PARENT_ID, ConstraintSet.PARENT_ID)
                            }

                        }
                        xLabelPlaceholders.size - 1 -> {
                            connect(
                                    viewInstance.id,
                                    ConstraintSet.START,
                                    xLabelPlaceholders[index - 1].id,
                                    ConstraintSet.END,
                                    dpToPx(1)
                            )

                            connect(
                                    viewInstance.id,
                                    ConstraintSet.END,
                                    ConstraintSet.PARENT_ID,
                                    ConstraintSet.END,
                                    dpToPx(4)
                            )

                            addToHorizontalChain(viewInstance.id, xLabelPlaceholders[index - 1].id, ConstraintSet.PARENT_ID)
                        }
                        else -> {
                            connect(
                                    viewInstance.id,
                                    ConstraintSet.START,
                                    xLabelPlaceholders[index - 1].id,
                                    ConstraintSet.END,
                                    dpToPx(1)
                            )

                            connect(
                                    viewInstance.id,
                                    ConstraintSet.END,
                                    xLabelPlaceholders[index + 1].id,
                                    ConstraintSet.START,
                                    dpToPx(1)
                            )

                            addToHorizontalChain(viewInstance.id, xLabelPlaceholders[index - 1].id, xLabelPlaceholders[index + 1].id)
                        }
                    }

                    // A width of 0 lets the chain size each column; 2dp is the height that x
                    // labels and the axes measure against.
                    constrainWidth(viewInstance.id, 0)
                    constrainHeight(viewInstance.id, dpToPx(2))
                    setHorizontalChainStyle(viewInstance.id, ConstraintSet.CHAIN_SPREAD)
                    connect(viewInstance.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                }
            }

            // Each x label is centred on its placeholder and placed between the x axis line and
            // the bottom of the parent.
            xLabels.forEachIndexed { index, view ->
                view.text = labels[index]

                connect(view.id, ConstraintSet.START, xLabelPlaceholders[index].id, ConstraintSet.START)
                connect(view.id, ConstraintSet.END, xLabelPlaceholders[index].id, ConstraintSet.END)
                connect(view.id, ConstraintSet.TOP, xAxisView!!.id, ConstraintSet.TOP)
                constrainWidth(view.id, ConstraintSet.WRAP_CONTENT)
                connect(view.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            }

            // The y labels form a vertical CHAIN_SPREAD_INSIDE chain from 8dp below the top down
            // to the top of the first x label. The first and last labels sit at the ends and the
            // rest are evenly spaced.
            yLabels.forEachIndexed { index, view ->
                view.also { labelView ->
                    when (index) {
                        0 -> {
                            constrainWidth(labelView.id, ConstraintSet.WRAP_CONTENT)
                            connect(
                                    labelView.id,
                                    ConstraintSet.TOP,
                                    ConstraintSet.PARENT_ID,
                                    ConstraintSet.TOP,
                                    dpToPx(8)
                            )
                            // labels 0 and 1 always exist here, since yAxisHints is at least 2 for
                            // this chain to form.
                            connect(labelView.id, ConstraintSet.BOTTOM, yLabels[index + 1].id, ConstraintSet.TOP)
                        }
                        yLabels.size - 1 -> {
                            constrainWidth(labelView.id, 0)
                            connect(
                                    labelView.id,
                                    ConstraintSet.END,
                                    yLabels.first().id,
                                    ConstraintSet.END
                            )
                            connect(labelView.id, ConstraintSet.TOP, yLabels[index - 1].id, ConstraintSet.BOTTOM)
                            // The last y label's bottom is tied to the x labels, so taller or
                            // rotated x labels push the whole scale up.
                            connect(labelView.id, ConstraintSet.BOTTOM, xLabels.first().id, ConstraintSet.TOP)
                        }
                        else -> {
                            constrainWidth(labelView.id, 0)
                            connect(
                                    labelView.id,
                                    ConstraintSet.END,
                                    yLabels.first().id,
                                    ConstraintSet.END
                            )
                            connect(labelView.id, ConstraintSet.TOP, yLabels[index - 1].id, ConstraintSet.BOTTOM)
                            connect(labelView.id, ConstraintSet.BOTTOM, yLabels[index + 1].id, ConstraintSet.TOP)
                        }
                    }

                    setVerticalChainStyle(labelView.id, ConstraintSet.CHAIN_SPREAD_INSIDE)
                    connect(
                            labelView.id,
                            ConstraintSet.START,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.START,
                            dpToPx(6)
                    )
                    // This width replaces the ones set in the branches above, so every y label
                    // ends up either yAxisHintWidth wide or 48dp wide.
                    yAxisHintWidth?.also { constrainWidth(labelView.id, it) }
                            ?: constrainWidth(labelView.id, dpToPx(48))

                    // Each label is 16dp tall, so the guide lines and axes centred on the labels
                    // sit 8dp from each label's top.
                    constrainHeight(labelView.id, dpToPx(16))
                }
            }

            // The barrier is only created in passes where labels were added or removed; other
            // passes keep the one already in the cloned set.
            if (labelsChanged) {
                createBarrier(yLabelsBarrierId, ConstraintSet.END, 0, *yLabelsToChain.toIntArray())
            }

            // Bars span from the first guide line, which is centred on the top label, down to the
            // x axis, and across all the columns. So a percent height of 1 reaches the top label.
            barsConstraint.also {
                connect(it.id, ConstraintSet.TOP, xBackgroundLines.first().id, ConstraintSet.TOP)
                connect(it.id, ConstraintSet.BOTTOM, xAxisView!!.id, ConstraintSet.TOP)
                connect(it.id, ConstraintSet.START, xLabelPlaceholders.first().id, ConstraintSet.START)
                connect(it.id, ConstraintSet.END, xLabelPlaceholders.last().id, ConstraintSet.END)
                constrainWidth(it.id, 0)
                constrainHeight(it.id, 0)
            }

            // A 1x1 px marker centred on the first y label.
            topLimit.also {
                constrainWidth(it.id, 1)
                constrainHeight(it.id, 1)
                connect(it.id, ConstraintSet.TOP, yLabels.first().id, ConstraintSet.TOP)
                connect(it.id, ConstraintSet.BOTTOM, yLabels.first().id, ConstraintSet.BOTTOM)
            }

            // The x axis is centred on the last y label, so the zero value lines up with the
            // middle of that label.
            xAxisView!!.also {
                constrainWidth(it.id, 0)
                constrainHeight(it.id, dpToPx(1))
                connect(it.id, ConstraintSet.START, xLabelPlaceholders.first().id, ConstraintSet.START)
                connect(it.id, ConstraintSet.END, xLabelPlaceholders.last().id, ConstraintSet.END)
                connect(it.id, ConstraintSet.TOP, yLabels.last().id, ConstraintSet.TOP)
                connect(it.id, ConstraintSet.BOTTOM, yLabels.last().id, ConstraintSet.BOTTOM)
            }

            // The y axis runs from the top of the first label to the x axis at the start of the
            // first column.
            yAxisView!!.also {
                constrainWidth(it.id, dpToPx(1))
                constrainHeight(it.id, 0)
                connect(it.id, ConstraintSet.START, xLabelPlaceholders.first().id, ConstraintSet.START)
                connect(it.id, ConstraintSet.TOP, yLabels.first().id, ConstraintSet.TOP)
                connect(it.id, ConstraintSet.BOTTOM, xAxisView!!.id, ConstraintSet.TOP)
            }

            // Guide line i is centred on y label i and runs from the y axis to the end of the last
            // column.
            xBackgroundLines.forEachIndexed { index, view ->
                view.also { viewInstance ->
                    connect(viewInstance.id, ConstraintSet.START, yAxisView!!.id, ConstraintSet.END)
                    connect(viewInstance.id, ConstraintSet.END, xLabelPlaceholders.last().id, ConstraintSet.END)
                    connect(viewInstance.id, ConstraintSet.TOP, yLabels[index].id, ConstraintSet.TOP)
                    connect(viewInstance.id, ConstraintSet.BOTTOM, yLabels[index].id, ConstraintSet.BOTTOM)
                    constrainWidth(viewInstance.id, 0)
                    constrainHeight(viewInstance.id, dpToPx(1))
                }
            }
        }
    }

    /**
     * Builds a background that shows normalColor and ripples with rippleColor when touched. The
     * mask is an opaque rectangle, so the ripple fills the whole bounds.
     */
    private fun getRippleDrawable(normalColor: Int, rippleColor: Int): RippleDrawable {
        return RippleDrawable(
                ColorStateList.valueOf(rippleColor),
                ColorDrawable(normalColor),
                GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(Color.parseColor("#ff000000"))
                }
        )
    }

    /**
     * Places the floating hint over bar index after the next layout of its parent. Coordinates are
     * the bar position plus the position of barsConstraint inside the layout holding the hint
     * (floatingHintParent, or this view). Does nothing when floating hints are disabled.
     */
    private fun showHintForBar(index: Int) {
        // The coordinates below use the current laid-out sizes. bars[index] must be inside
        // barsConstraint, and barsConstraint inside the hint holder, because
        // offsetDescendantRectToMyCoords throws IllegalArgumentException for a view that is not a
        // descendant.
        if (floatingHints) {
            // barPosition is measured inside barsConstraint and thisPosition is barsConstraint
            // inside the holder. Summing them gives the bar in holder px, for example bar x 40 +
            // container x 60 = 100.
            bars[index].getPosition(barsConstraint).also { barPosition ->
                barsConstraint.getPosition(floatingHintParent ?: this).also { thisPosition ->
                    val barXStart = barPosition.x + thisPosition.x
                    val barXEnd = barPosition.x + barPosition.width + thisPosition.x
                    val barYTop = barPosition.y + thisPosition.y
                    // Read before the visibility changes below: if the card is already showing, it
                    // moves over 450 ms; a first show jumps straight into place.
                    val shouldAnimate = hintCard?.visibility == View.VISIBLE

                    // Set hint data
                    hintLabel?.text = labels[index]
                    hintName?.text = graphData?.name ?: ""
                    hintBall?.imageTintList = ColorStateList.valueOf(graphData?.color ?: Color.BLACK)
                    hintValue?.also {
                        val value =
                            graphData?.values?.getOrNull(index)?.let {
                                // The hint shows the raw value rounded to the series rounding,
                                // without yHintDivision or the value suffix, and shows 0 when no
                                // value exists.
                                round(it.toDouble(), graphData?.rounding ?: 0)
                            } ?: 0

                        it.text = "$value ${graphData?.unit ?: ""}".trim()
                    }

                    // Set visible
                    hintArrow?.visibility = View.VISIBLE
                    hintCard?.visibility = View.VISIBLE

                    (floatingHintParent ?: this).addOnLayoutChangeListener(object :
                        View.OnLayoutChangeListener {
                        // Runs once, after the holder lays out with the new texts and visibility,
                        // so the arrow and card widths used for placement are up to date.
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
                            // Removing the listener first means later layout passes do not move
                            // the hint again.
                            v.removeOnLayoutChangeListener(this)

                            val parentXStart = thisPosition.x
                            val parentXEnd = thisPosition.x + thisPosition.width
                            // parentXStart and parentXEnd are the edges of barsConstraint inside
                            // the holder. maxLimit is the furthest start that keeps the card 4dp
                            // inside the right edge; with edges 60 and 360 and a 100 px card at 2x
                            // density it is 360 - 100 - 8 = 252.
                            val maxLimit = parentXEnd - hintCard!!.width - this@SBarGraphView.dpToPx(4)

                            (floatingHintParent ?: this@SBarGraphView)
                                .animateSetChanges(if (shouldAnimate) 450L else 0L) {
                                    // These values come from the measurements taken at tap time;
                                    // the new card and arrow sizes are read inside
                                    // showHintPosition.
                                    showHintPosition(barXStart, barXEnd, parentXStart, maxLimit, barYTop)
                                }
                        }
                    })

                    if (debugMode) {
                        findViewById<TextView>(debugViewId)?.also {
                            val center = (barXStart + barXEnd) / 2
                            it.text =
                                "BarXStart[$barXStart] BarXEnd[$barXEnd] BarYTop[$barYTop], XMargin[${center - hintArrow!!.width / 2}]"
                        }
                    }
                }
            }
        }
    }

    /**
     * Places the arrow centred over the bar with its tip on the bar top (barYTop), and the card
     * just above the arrow, centred on the bar but kept between parentXStart and maxLimit. All
     * values are px from the start/top of the layout holding the hint.
     */
    private fun ConstraintSet.showHintPosition(barXStart: Int, barXEnd: Int, parentXStart: Int, maxLimit: Int, barYTop: Int) {
        val arrow = hintArrow ?: return
        val card = hintCard ?: return
        // Example: bar from 100 to 120 gives a centre of 110.
        val center = (barXStart + barXEnd) / 2

        // clear drops the old connections and margins, so each placement starts fresh.
        clear(arrow.id)
        constrainWidth(arrow.id, ConstraintSet.WRAP_CONTENT)
        constrainHeight(arrow.id, ConstraintSet.WRAP_CONTENT)
        // With a 14 px arrow and centre 110 the start margin is 103; the margin never goes below
        // 0.
        connect(arrow.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, maxOf(0, center - arrow.width / 2))
        // The arrow's bottom sits on the bar top; when the bar is shorter than the arrow's height
        // from the holder top, it stops at 0.
        connect(arrow.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, maxOf(0, barYTop - arrow.height))
        setVisibility(arrow.id, ConstraintSet.VISIBLE)

        clear(card.id)
        constrainWidth(card.id, ConstraintSet.WRAP_CONTENT)
        constrainHeight(card.id, ConstraintSet.WRAP_CONTENT)
        // The centred start is clamped between parentXStart and maxLimit and never goes below 0.
        // With centre 110, card 100, start 60 and limit 252: min(252, 60) = 60, then max(60, 60,
        // 0) = 60.
        connect(card.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, maxOf(parentXStart, minOf(maxLimit, center - card.width / 2), 0))
        // The card hangs above the arrow, so its vertical position follows the arrow's.
        connect(card.id, ConstraintSet.BOTTOM, arrow.id, ConstraintSet.TOP)
        setVisibility(card.id, ConstraintSet.VISIBLE)
    }

    /**
     * Fades the arrow and the card to INVISIBLE using the default 200 ms transition. Both must
     * exist, since they are dereferenced with !!.
     */
    private fun hideHint() {
        (floatingHintParent ?: this).animateSetChanges {
            setVisibility(hintArrow!!.id, ConstraintSet.INVISIBLE)
            setVisibility(hintCard!!.id, ConstraintSet.INVISIBLE)
        }
    }
    // endregion

    // region Interfaces
    interface SBarGraphViewListener {
        /**
         * index is the tapped column; value is the series value at that index, or 0 when none
         * exists.
         */
        fun onBarSelected(index: Int, value: Number)
        /**
         * Called when the hint card is tapped.
         */
        fun onBarUnselected()
    }
    // endregion
}

private const val TAG = "SBarGraphView"

/**
 * Applies onReady to a copy of this layout's constraints with no animation. onTransitionDone runs
 * synchronously right after the set is applied.
 */
fun ConstraintLayout.cloneSet(
    onTransitionDone: () -> Unit = {},
    onReady: ConstraintSet.() -> Unit
) = animateSetChanges(
    animationDuration = 0,
    onTransitionDone = onTransitionDone,
    onReady = onReady
)

/**
 * Clones this layout's current constraints, lets onReady change the copy, then applies it. A
 * positive duration starts a delayed transition first, so the change animates; otherwise it snaps
 * into place.
 */
fun ConstraintLayout.animateSetChanges(
    animationDuration: Long = 200,
    interpolator: TimeInterpolator? = null,
    onTransitionDone: (() -> Unit)? = null,
    usingTransition: TransitionSet? = null,
    onReady: ConstraintSet.() -> Unit = {}
) {
    val newSet = ConstraintSet()
    newSet.clone(this)
    // onReady edits only the copy; nothing changes on screen until applyTo.
    onReady.invoke(newSet)
    // The transition is a SimultaneousTransition unless usingTransition is given. The interpolator
    // and the end callback are attached only when they are passed.
    if (animationDuration > 0) {
        val transition = usingTransition ?: SimultaneousTransition()
        interpolator?.let {
            transition.interpolator = it
        }
        onTransitionDone?.let {
            transition.onEnd(it)
        }
        transition.duration = animationDuration

        // beginDelayedTransition records the current layout, so it must run before applyTo for the
        // change to be animated.
        TransitionManager.beginDelayedTransition(this, transition)
    }
    // This replaces every constraint in this layout with the copy's state, including the ones
    // onReady left as cloned.
    newSet.applyTo(this)

    // With no transition, onTransitionDone is called directly here.
    if (animationDuration <= 0) onTransitionDone?.invoke()
}

/**
 * Converts dp to px using this view's context.
 */
fun View.dpToPx(dp: Int): Int {
    return context.dpToPx(dp)
}

/**
 * Multiplies dp by the display density and rounds to the nearest whole px; 4dp at 2.625 gives
 * 10.5, which rounds to 11. A null context gives 0.
 */
fun Context?.dpToPx(dp: Int): Int {
    if (this == null) return 0
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics
    ).roundToInt()
}

private fun toCurrency(number: String, currency: String = ""): String {
    return try {
        toCurrency(number.toDouble(), currency)
    } catch (e: Exception) {
        Log.e(TAG, "Error: ${e.localizedMessage}", e)
        if (currency.isEmpty()) number else "$number $currency"
    }

}

private fun toCurrency(number: Int, currency: String = ""): String {
    return toCurrency(number.toDouble(), currency)
}

private fun toCurrency(number: Double, currency: String = "", places: Int = 2): String {
    val result = round(number, places)
    return if (currency.isEmpty()) result else "$result $currency"
}

private fun toCurrency(number: Float, currency: String = "", places: Int = 2): String {
    return toCurrency(number.toDouble(), currency, places)
}

private fun roundIfNeeded(d: Double): String {
    val result =
        if (d == d.roundToInt().toDouble()) d.roundToInt()
        else d
    return "$result"
}

/**
 * Formats value with exactly places decimals, rounded half up, using a comma before the decimals;
 * negative places returns value.toString(). The integer part goes through DecimalFormat in the
 * default locale, so 1234.5 with 2 places reads "1,234,50" where the grouping mark is a comma and
 * "1.234,50" where it is a period.
 */
@Suppress("RegExpRedundantEscape")
internal fun round(value: Double, places: Int): String {
    if (places < 0) return value.toString()

    var negative = false
    if (value < 0) {
        negative = true
    }
    // Groups the integer part in threes; the integers it formats here have no fraction to print.
    val m = DecimalFormat("###,###.##")
    // Building the BigDecimal from the Double's text keeps the decimal digits shown in that text,
    // so 2.675 rounds to 2.68.
    var bd = BigDecimal(value.toString())
    // setScale fixes the number of decimals: 15.0 with 2 places becomes 15.00, and 7.5 with 0
    // places becomes 8.
    bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP)
    // The plain decimal text never switches to exponent notation (1.5E7); with places 0 it has no
    // fraction part, so ".0" stands in for one.
    var x = bd.toPlainString().let { if (it.contains('.')) it else "$it.0" }

    // Splits on the literal period: "15.00" gives "15" and "00", and "-1234.50" gives "-1234" and
    // "50".
    val y = x.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray() // split on literal .
    //y[0] is the characters (count) before the separator,
    // y[1] is the characters (count) after the separator
    var temp: String = m.format(y[0].toDouble())
    // Example: "15" and "00" give "15,00".
    var formatted = "$temp,${y[1]}"

    // A fraction shorter than the requested places is padded with zeros.
    if (y[1].length < places) {//missing decimals - add zeros
        val qtd = places - y[1].length
        if (qtd > 0) {
            for (i in 0 until qtd) {
                y[1] += "0"
            }
        }
        formatted = "$temp,${y[1]}"
    } else if (places == 0) {
        formatted = temp
    }
    // The minus is added only when the formatted text has none, so a sign already written by
    // DecimalFormat is not doubled.
    if (negative && !formatted.contains("-")) {
        formatted = "-$formatted"
    }
    return formatted
}

/**
 * Returns width, height, left and top of this view in rootView's coordinates. rootView must be an
 * ancestor, or offsetDescendantRectToMyCoords throws IllegalArgumentException.
 */
private fun View.getViewParams(rootView: ViewGroup): IntArray {
    val r = Rect()
    getDrawingRect(r)// Rect's height and width is view's height and width results in getDrawingRect is always 0,0.
    rootView.offsetDescendantRectToMyCoords(
        this,
        r
    ) // this will find the top and left of view and return the offset position results in r => Rect
    // The order is width, height, left, top, and the callers unpack it in that order.
    return intArrayOf(width, height, r.left, r.top)
}

private fun View.getViewParamsObject(rootView: ViewGroup): ViewParams {
    val arr = getViewParams(rootView)
    return ViewParams(arr[0], arr[1], arr[2], arr[3])
}

/**
 * Wraps the four values from getViewParams, in their order, into a SizeAndPosition.
 */
internal fun View.getPosition(rootView: ViewGroup): SizeAndPosition {
    val arr = getViewParams(rootView)
    return SizeAndPosition(arr[0], arr[1], arr[2], arr[3])
}

private fun View.getStatusbarHeight(): Int {
    val coords = IntArray(2)
    getLocationInWindow(coords)
    return coords[1]
}
