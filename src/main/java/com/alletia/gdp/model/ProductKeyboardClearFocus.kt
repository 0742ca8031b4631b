/*
 * Keyboard action callback that clears focus from the current field, with force set so focus is
 * removed even if the node would keep it.
 */
package com.alletia.gdp.model

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager

private class ProductKeyboardClearFocus(private val focusManager: FocusManager) : (KeyboardActionScope) -> Unit {
    override fun invoke(keyboardActions: KeyboardActionScope) {
        focusManager.clearFocus(true)
    }
}
