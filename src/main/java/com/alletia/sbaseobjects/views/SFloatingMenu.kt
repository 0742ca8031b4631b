/*
 * A ConstraintLayout widget that shows a round main button in its bottom-end corner and, when
 * tapped, stacks the items of an inflated menu resource above it as small round icon buttons with
 * text labels. Each constructor sets defaults and then calls readAttrs, which overrides them from
 * XML attributes, adds the main button and calls initializeViews. initializeViews rebuilds one
 * button/label pair per menu item and leaves the pairs hidden on top of the main button.
 * openButtons and closeButtons move the pairs between the stacked and collapsed layouts, and
 * isOpen records which state is current. Item clicks go to a single listener, which attachTo can
 * route to an activity's or fragment's onOptionsItemSelected, and the companion generateOn methods
 * add the widget to an existing layout in code.
 */
package com.alletia.sbaseobjects.views

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.annotation.MenuRes
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.alletia.sbaseobjects.R
import com.alletia.sbaseobjects.objects.SFragmentActivity
import com.alletia.sbaseobjects.tools.boolean_
import com.alletia.sbaseobjects.tools.color
import com.alletia.sbaseobjects.tools.dimen
import kotlin.math.roundToInt

class SFloatingMenu : ConstraintLayout {

    /**
     * The PopupMenu serves only as a container to inflate items into; it is never shown here. It
     * is first read in getMenuButtons, which runs after menuButton has been created in readAttrs.
     */
    private val menu: Menu by lazy { PopupMenu(context, menuButton).menu }
    /**
     * A second PopupMenu supplies only its MenuInflater.
     */
    private val menuInflater: MenuInflater by lazy { PopupMenu(context, null).menuInflater }
    /**
     * Menu resource id to inflate; 0 means no menu, and getMenuButtons then builds no items.
     */
    private var currentMenu: Int

    /**
     * Starts as a no-op, so item clicks do nothing until attachTo or setMenuListener sets a
     * listener.
     */
    private var listener: (MenuItem) -> Unit = {}
    private var isOpen: Boolean
    /**
     * Button/label pairs in menu order. openButtons stacks index 0 directly above the main button,
     * and the list size decides whether an item click collapses the menu first.
     */
    private val menuItemButtons: MutableList<Pair<ImageView, TextView>> = mutableListOf()
    private var menuItemButtonColor: Int
    private var menuItemButtonRipple: Int
    /**
     * The default of -1, read as an ARGB int, is opaque white, so icons are tinted white unless
     * sfmIconTint is set.
     */
    private var menuItemIconTint: Int
    private var menuItemElevation: Float
    /**
     * Pixel sizes, set from dp in the constructors or taken from the sfmBigButtonSize and
     * sfmSmallButtonSize dimensions.
     */
    private var bigButtonSize: Int
    private var smallButtonsize: Int
    private var labelsVisible: Boolean
    /**
     * Style resource passed to each label TextView; 0 makes getLabel apply its own text colour,
     * size and background.
     */
    private var labelStyle: Int = 0
    /**
     * configColors runs once, when the button is created. The first access is addView in
     * readAttrs, after the attributes are parsed, so the colours from XML are used.
     */
    private val menuButton: ImageView by lazy {
        ImageView(context).apply {
            id = generateViewId()
            configColors()
        }
    }

    /**
     * All four constructors set the same defaults before readAttrs, so a default changed here must
     * also be changed in the other three.
     */
    constructor(context: Context) : super(context) {
        this.menuItemButtonColor = ContextCompat.getColor(context, R.color.colorAccent)
        this.menuItemButtonRipple = -1
        this.menuItemIconTint = -1
        this.currentMenu = 0
        this.isOpen = false
        // The main button is 16 + 36 = 52 dp, and item buttons are 42 dp.
        this.bigButtonSize = dpToPx(16 + 36)
        this.smallButtonsize = dpToPx(42)
        this.menuItemElevation = dpToPx(2).toFloat()
        this.labelsVisible = true

        // With null attrs, readAttrs skips attribute parsing but still adds the main button and
        // builds the item views.
        readAttrs(context, null)
    }


    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs) {
        this.menuItemButtonColor = ContextCompat.getColor(context, R.color.colorAccent)
        this.menuItemButtonRipple = -1
        this.menuItemIconTint = -1
        this.currentMenu = 0
        this.isOpen = false
        this.bigButtonSize = dpToPx(16 + 36)
        this.smallButtonsize = dpToPx(42)
        this.menuItemElevation = dpToPx(2).toFloat()
        this.labelsVisible = true

        readAttrs(context, attrs)
    }


    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        this.menuItemButtonColor = ContextCompat.getColor(context, R.color.colorAccent)
        this.menuItemButtonRipple = -1
        this.menuItemIconTint = -1
        this.currentMenu = 0
        this.isOpen = false
        this.bigButtonSize = dpToPx(16 + 36)
        this.smallButtonsize = dpToPx(42)
        this.menuItemElevation = dpToPx(2).toFloat()
        this.labelsVisible = true

        readAttrs(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        this.menuItemButtonColor = ContextCompat.getColor(context, R.color.colorAccent)
        this.menuItemButtonRipple = -1
        this.menuItemIconTint = -1
        this.currentMenu = 0
        this.isOpen = false
        this.bigButtonSize = dpToPx(16 + 36)
        this.smallButtonsize = dpToPx(42)
        this.menuItemElevation = dpToPx(2).toFloat()
        this.labelsVisible = true

        readAttrs(context, attrs)
    }

    /**
     * Attach an AppCompatActivity as the listener of the menuItem clicks
     */
    fun attachTo(activity: AppCompatActivity) = this.apply {
        // Any previous listener is replaced. The Boolean returned by onOptionsItemSelected is
        // discarded, and the widget itself is returned for chaining.
        listener = { item ->
            activity.onOptionsItemSelected(item)
        }
    }

    /**
     * Attach a Fragment as the listener of the menuItem clicks
     */
    fun attachTo(fragment: Fragment) = this.apply {
        listener = { item ->
            fragment.onOptionsItemSelected(item)
        }
    }

    /**
     * Replaces the current listener, including one set by attachTo.
     */
    fun setMenuListener(listener: (MenuItem) -> Unit) {
        this.listener = listener
    }

    /**
     * Besides parsing attributes, this adds menuButton to the layout and builds the items, so it
     * must run exactly once per instance. Every constructor calls it last.
     */
    private fun readAttrs(context: Context, attrs: AttributeSet?) {

        // Add a padding and let the children draw over it
        dpToPx(4).let { padding ->
            setPadding(padding, padding, padding, padding)
            clipToPadding = false
        }

        // Set only from sfmDebug; initializeViews acts on it only in edit mode.
        var debug = false

        if (attrs != null) {
            try {
                // Both the default style attribute and the default style resource are 0 here, so
                // the style arguments given to the constructors do not supply these attributes.
                val a: TypedArray = context.theme.obtainStyledAttributes(
                    attrs,
                    R.styleable.SFloatingMenu, 0, 0
                )
                // indexCount covers only the attributes actually present, so any attribute not set
                // keeps the default from the constructor.
                val count = a.indexCount
                if (count > 0) {
                    (0 until count).forEach { i ->

                        when (val attr = a.getIndex(i)) {
                            R.styleable.SFloatingMenu_sfmButtonColor -> {
                                // When the color helper returns null, the default value is kept.
                                color(a, context, attr)?.let { color ->
                                    menuItemButtonColor = color
                                }
                            }
                            R.styleable.SFloatingMenu_sfmRippleColor -> {
                                color(a, context, attr)?.let { color ->
                                    menuItemButtonRipple = color
                                }
                            }
                            R.styleable.SFloatingMenu_sfmIconTint -> {
                                color(a, context, attr)?.let { color ->
                                    menuItemIconTint = color
                                }
                            }
                            R.styleable.SFloatingMenu_sfmMenu -> {
                                // A missing or invalid reference gives 0, which means no menu.
                                currentMenu = a.getResourceId(attr, 0)
                            }
                            R.styleable.SFloatingMenu_sfmLabelStyle -> {
                                labelStyle = a.getResourceId(attr, 0)
                            }
                            R.styleable.SFloatingMenu_sfmVisibleLabels -> {
                                labelsVisible =
                                    boolean_(a, context, attr, true)
                            }
                            R.styleable.SFloatingMenu_sfmElevation -> {
                                dimen(a, context, attr)?.let { elevation ->
                                    menuItemElevation = elevation
                                }
                            }
                            R.styleable.SFloatingMenu_sfmDebug -> {
                                debug =
                                    boolean_(a, context, attr, false)
                            }
                            R.styleable.SFloatingMenu_sfmBigButtonSize -> {
                                dimen(a, context, attr)?.let { size ->
                                    bigButtonSize = size.roundToInt()
                                }
                            }
                            R.styleable.SFloatingMenu_sfmSmallButtonSize -> {
                                dimen(a, context, attr)?.let { size ->
                                    smallButtonsize = size.roundToInt()
                                }
                            }
                        }
                    }
                }
                // If any step above throws, parsing stops at that attribute, the values read so
                // far are kept, and the exception is only logged.
                a.recycle()
            } catch (error: Exception) {
                Log.e("SSideMenu", "Error: ${error.localizedMessage}", error)
            }
        }

        // Add the menuButton and constrain it to the bottom-end corner of this layout
        addView(menuButton)
        // The main button is pinned to the parent's end and bottom, sized as a bigButtonSize
        // square, and given the item elevation.
        cloneSet {
            connect(menuButton.id, END, PARENT_ID, END)
            connect(menuButton.id, BOTTOM, PARENT_ID, BOTTOM)
            constrainWidth(menuButton.id, bigButtonSize)
            constrainHeight(menuButton.id, bigButtonSize)
            setElevation(menuButton.id, menuItemElevation)
        }

        initializeViews(debug)
    }

    /**
     * This will change the inflated menu. Set it to 0 if you want to remove the menu.
     * If closeAnimated is true, a close animation will be made before the change applied
     */
    fun setMenu(@MenuRes menuId: Int, closeAnimated: Boolean = false) {
        // An id equal to the current menu returns at once, so setting the same menu does not
        // rebuild the items, and removeMenu is a no-op when no menu is set.
        if (menuId == currentMenu) return
        if (closeAnimated) {
            // In the animated branch, the menu id changes and the items are rebuilt only after the
            // close transition finishes, so the old buttons collapse before they are removed.
            closeButtons {
                currentMenu = menuId
                initializeViews()
            }
        } else {
            currentMenu = menuId
            initializeViews()
        }
    }

    /**
     * The same as setMenu(0)
     */
    fun removeMenu() {
        setMenu(0)
    }

    /**
     * Rebuilds every item view from currentMenu and resets the widget to the closed state. It can
     * run repeatedly, through setMenu.
     */
    private fun initializeViews(debug: Boolean = false) {

        // In the layout editor with no menu set, the demo menu is shown so that the preview has
        // items.
        if (isInEditMode && currentMenu == 0) {
            currentMenu = R.menu.demo_floating_menu
        }

        // Set menu button drawable
        menuButton.setImageResource(R.drawable.sfloating_more)
        menuButton.setBackgroundResource(R.drawable.sfloating_circle)

        // Remove the current viewItems
        menuItemButtons.forEach { viewPair ->
            try {
                removeView(viewPair.first)
                removeView(viewPair.second)
            } catch (e: Exception) {
                Log.e("SFM", e.localizedMessage, e)
            }
        }
        // The list is emptied only after all of its views have been removed, so no stale pair
        // stays tracked.
        menuItemButtons.clear()

        // Add all the menu Items
        val menuItems = getMenuButtons()
        // The views must be children of the layout before the constraint block below refers to
        // their ids.
        menuItemButtons.addAll(menuItems)
        menuItems.forEach { (button, label) ->
            addView(button)
            addView(label)
        }


        // Constraint all the items
        cloneSet {
            menuItems.forEach { (button, label) ->
                constrainWidth(button.id, smallButtonsize)
                constrainHeight(button.id, smallButtonsize)
                // The collapsed position is on top of the main button, hidden until openButtons
                // moves the item.
                center(button.id, menuButton.id)
                // The label sits 8 dp before the start of its button and is centred vertically on
                // it through the top and bottom links.
                connect(label.id, END, button.id, START, dpToPx(8))
                connect(label.id, TOP, button.id, TOP)
                connect(label.id, BOTTOM, button.id, BOTTOM)
                setVisibility(button.id, View.INVISIBLE)
                setVisibility(label.id, View.INVISIBLE)
            }
        }

        // Assign clicks to menuButton
        menuButton.setOnClickListener {
            if (isOpen) {
                closeButtons()
            } else {
                openButtons()
            }
        }

        // The fresh views are collapsed, so the state is reset to closed even if the menu was open
        // before the rebuild.
        isOpen = false

        // With sfmDebug in the editor, the preview shows the items expanded.
        if (isInEditMode && debug) {
            openButtons()
        } else {
            // With exactly one item, that item stays visible in its collapsed spot over the hidden
            // main button and acts as the button. Its label is shown even when labelsVisible is
            // false, and its click calls the listener directly.
            if (menuItems.size == 1) {
                // If there is only one item, use it as the menuButton
                menuButton.visibility = View.INVISIBLE
                menuItems[0].let { (item, label) ->
                    item.visibility = View.VISIBLE
                    label.visibility = View.VISIBLE
                }
            } else {
                // With no items, the main button is GONE; with two or more items, it is visible.
                menuButton.visibility = if (menuItemButtons.isEmpty()) View.GONE else View.VISIBLE
            }
        }
    }

    private fun openButtons() {
        isOpen = true
        // Chains the items upward. For items A, B and C, A goes 12 dp above the main button, B 12
        // dp above A, and C 12 dp above B.
        var previousButton = menuButton.id
        animateSetChanges(animationDuration = if (isInEditMode) 0L else 240L) {

            menuItemButtons.forEach { (imageView, textView) ->
                connect(imageView.id, BOTTOM, previousButton, TOP, dpToPx(12))
                // Removing any top link leaves the bottom connection alone to set each item's
                // vertical position.
                clear(imageView.id, TOP)
                setVisibility(imageView.id, View.VISIBLE)
                // Hidden labels are INVISIBLE, not GONE, so the layout of the buttons is the same
                // either way.
                setVisibility(textView.id, if (labelsVisible) View.VISIBLE else View.INVISIBLE)
                // Elevation is restored here because closeButtons sets it to 0.
                setElevation(imageView.id, menuItemElevation)
                setElevation(textView.id, menuItemElevation)
                previousButton = imageView.id
            }
        }
    }

    /**
     * isOpen turns false at once, but onClosed runs only when the transition ends. The close
     * animation takes 160 ms against 240 ms for opening, and both take 0 ms in edit mode.
     */
    private fun closeButtons(onClosed: () -> Unit = {}) {
        isOpen = false
        animateSetChanges(
            onTransitionDone = onClosed,
            animationDuration = if (isInEditMode) 0L else 160L,
            onReady = {
                menuItemButtons.forEach { (imageView, textView) ->
                    center(imageView.id, menuButton.id)
                    // Elevation is zeroed for collapsed items; openButtons sets it back to
                    // menuItemElevation.
                    setElevation(imageView.id, 0F)
                    setElevation(textView.id, 0F)
                    setVisibility(imageView.id, View.INVISIBLE)
                    setVisibility(textView.id, View.INVISIBLE)
                }
            })
    }

    /**
     * The shared menu is cleared first, so inflating a new resource does not append to the old
     * items. If an exception occurs, it is logged and the pairs built before it are returned.
     */
    private fun getMenuButtons(): List<Pair<ImageView, TextView>> {
        val buttonList = mutableListOf<Pair<ImageView, TextView>>()
        try {
            menu.clear()
            if (currentMenu != 0) {
                menuInflater.inflate(currentMenu, menu)
            }
            menu.children.forEach { menuItem ->
                val buttonView = getMenuItemButton(menuItem)
                val labelView = getLabel(menuItem)
                buttonList.add(Pair(buttonView, labelView))
            }
        } catch (e: Exception) {
            Log.e("SFM", e.localizedMessage, e)
        }
        return buttonList
    }

    private fun getMenuItemButton(menuItem: MenuItem) = ImageView(context).apply {
        id = generateViewId()
        setBackgroundResource(R.drawable.sfloating_circle)
        // A menu item with no icon gives an image view with only the tinted circle background.
        setImageDrawable(menuItem.icon)
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        // With more than one item, the menu collapses first and the listener runs after the
        // transition; with one item there is nothing to collapse, so the listener runs at once.
        setOnClickListener {
            if (menuItemButtons.size > 1) {
                closeButtons { listener(menuItem) }
            } else {
                listener(menuItem)
            }
        }
        dpToPx(8).let { padding ->
            setPadding(padding, padding, padding, padding)
        }
        // The colours are applied at creation, so the colour fields must be set before the items
        // are built.
        configColors()

    }

    private fun getLabel(menuItem: MenuItem) = TextView(context, null, 0, labelStyle).apply {
        id = generateViewId()
        text = menuItem.title

        setOnClickListener {
            if (menuItemButtons.size > 1) {
                closeButtons { listener(menuItem) }
            } else {
                listener(menuItem)
            }
        }

        // If no style is set, use this default
        if (labelStyle == 0) {
            setTextColor(Color.BLACK)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
            setBackgroundResource(R.drawable.floating_menu_label_background)
        }
    }

    /**
     * The circle background takes the button colour and the icon takes the icon tint. On API 23
     * and above, the same tint is also set as the foreground tint.
     */
    private fun ImageView.configColors() {
        backgroundTintList = ColorStateList.valueOf(menuItemButtonColor)
        imageTintList = ColorStateList.valueOf(menuItemIconTint)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            foregroundTintList = ColorStateList.valueOf(menuItemIconTint)
        }
    }

    companion object {

        /**
         * Creates the widget with the no-attribute constructor, so all defaults apply. Its end is
         * placed endMarginDp from the parent's end, and its bottom is placed bottomMarginDp above
         * either the parent's bottom or the view whose id is connectAboveId. With the defaults,
         * that is 16 dp from the end and 16 dp from the bottom.
         */
        @JvmStatic
        @JvmOverloads
        fun generateOn(
            constraintLayout: ConstraintLayout,
            bottomMarginDp: Int = 16,
            endMarginDp: Int = 16,
            connectAboveId: Int = 0
        ): SFloatingMenu {
            val context = constraintLayout.context
            return SFloatingMenu(context).apply {
                // The new id must be assigned before the constraint block refers to it.
                id = generateViewId()
                constraintLayout.addView(this)
                // If the constraint step throws, the error is ignored and the widget is still
                // returned, already added to the layout.
                try {
                    constraintLayout.cloneSet {
                        connect(
                            id, END, PARENT_ID, END,
                            SFragmentActivity.dpToPx(
                                context,
                                endMarginDp
                            )
                        )
                        // A connectAboveId of 0 selects the parent's bottom; any other id places
                        // this widget above that view, with the bottom margin as the gap.
                        if (connectAboveId == 0) {
                            connect(
                                id, BOTTOM, PARENT_ID, BOTTOM,
                                SFragmentActivity.dpToPx(
                                    context,
                                    bottomMarginDp
                                )
                            )
                        } else {
                            connect(
                                id,
                                BOTTOM,
                                connectAboveId,
                                TOP,
                                SFragmentActivity.dpToPx(
                                    context,
                                    bottomMarginDp
                                )
                            )
                        }
                    }
                } catch (error: Exception) {

                }

            }
        }

        @JvmOverloads
        @JvmStatic
        fun generateOn(
            activity: AppCompatActivity,
            constraintLayout: ConstraintLayout,

            bottomMarginDp: Int = 16,
            endMarginDp: Int = 16,
            connectAboveId: Int = 0

        ): SFloatingMenu {
            // Builds the widget as above, then routes item clicks to the activity's
            // onOptionsItemSelected.
            return generateOn(constraintLayout, bottomMarginDp, endMarginDp, connectAboveId)
                .attachTo(activity)
        }

        @JvmOverloads
        @JvmStatic
        fun generateOn(
            fragment: Fragment,
            constraintLayout: ConstraintLayout,

            bottomMarginDp: Int = 16,
            endMarginDp: Int = 16,
            connectAboveId: Int = 0
        ): SFloatingMenu {
            // Same as the activity overload, but clicks go to the fragment's
            // onOptionsItemSelected.
            return generateOn(constraintLayout, bottomMarginDp, endMarginDp, connectAboveId)
                .attachTo(fragment)
        }
    }
}
