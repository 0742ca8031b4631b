/*
 * Keyboard action that forces focus off the field, then passes the product and the amount fixed at
 * construction to onAdd; a changed amount needs a new instance.
 */
package com.alletia.gdp.model

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.ui.focus.FocusManager

internal class ProductPurchaseKeyboardAdd(
    private val focusManager: FocusManager,
    private val onAdd: (Product, Int) -> Unit,
    private val product: Product,
    private val amount: Int
) : (KeyboardActionScope) -> Unit {
    override fun invoke(keyboardActions: KeyboardActionScope) {
        focusManager.clearFocus(true)
        onAdd(product, amount)
    }
}
