/*
 * Extends a Material text input layout with two attribute-driven behaviors for its
 * TextInputEditText: hintWithText swaps the hint while the field holds text, and hintAlwaysVisible
 * keeps a single space in the field while it is empty and unfocused so it never reads as empty.
 * The constructor reads the attributes, saves the starting hint and builds one shared focus
 * listener and one shared text watcher, which View.addListener then hands to the edit text. Wiring
 * runs from onViewAdded, onAttachedToWindow and the edit-text-attached callback, so the same edit
 * text can be reached more than once.
 */
package com.alletia.sbaseobjects.views

import android.content.Context
import android.content.res.TypedArray
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.alletia.sbaseobjects.R

class STextInputLayout : TextInputLayout {

    private val focusListener: OnFocusChangeListener
    private val textListener: TextWatcher

    private var hintWithText: String? = null
    private var hintAlwaysVisible: Boolean = false
    /**
     * Hint captured after the attributes are read; it is restored whenever the text becomes empty.
     */
    private var originalHint: CharSequence? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        attrs?.let { readAttrs(context, it) }
        originalHint = hint

        /**
         * OnFocusChangeListener
         */
        focusListener = OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // A lone space is the placeholder put in when focus is lost, so it is cleared
                // before the user types, and an empty field gets it back on blur.
                if (editText!!.text.toString() == " ") {
                    editText?.setText(SpannableStringBuilder(""))
                }
            } else {
                if (editText!!.text.isNullOrEmpty()) {
                    editText?.setText(SpannableStringBuilder(" "))
                }
            }
        }

        /**
         * TextWatcher
         */
        textListener = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The placeholder space counts as text here, so an unfocused empty field in
                // always-visible mode shows hintWithText, while deleting everything during typing
                // restores originalHint.
                if (s != null && s.isNotEmpty()) {
                    hint = hintWithText
                } else {
                    hint = originalHint
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        }

        // TextInputLayout moves its edit text into an inner frame, so onViewAdded never sees it: an
        // edit text added once this layout is on screen is wired when it is attached here.
        addOnEditTextAttachedListener { it.editText?.addListener() }
    }

    private fun readAttrs(context: Context, attrs: AttributeSet) {
        var hintWithText: String? = null

        val typedArray: TypedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.STextInputLayout, 0, 0
        )
        val len = typedArray.indexCount
        for (i in 0 until len) {
            when (val index = typedArray.getIndex(i)) {
                R.styleable.STextInputLayout_hintWithText -> {
                    hintWithText = typedArray.getString(R.styleable.STextInputLayout_hintWithText)
                }
                R.styleable.STextInputLayout_hintAlwaysVisible -> {
                    hintAlwaysVisible = typedArray.getBoolean(R.styleable.STextInputLayout_hintAlwaysVisible, false)
                }
            }
        }
        typedArray.recycle()

        this.hintWithText = hintWithText
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Children present before attach are wired here; an edit text added later is wired by
        // the edit-text-attached listener set in the constructor.
        children.forEach { it.addListener() }
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)

        // During the super constructor the fields are still null and false, so children added then
        // are only walked, not wired.
        child?.addListener()
    }

    private fun View.addListener() {
        if (this is TextInputEditText) {
            hintWithText?.let {
                // Removing before adding keeps the watcher registered once even when the same edit
                // text is wired from several entry points.
                removeTextChangedListener(textListener)
                addTextChangedListener(textListener)
            }

            if (hintAlwaysVisible) {
                onFocusChangeListener = focusListener
                if (text.isNullOrEmpty()) setText(SpannableStringBuilder(" "))
            }

        } else if (this is ViewGroup) {
            children.forEach { it.addListener() }
        }
    }
}
