/*
 * Compose modifier that adds an AutofillNode for the given types to the autofill tree, refreshes
 * its bounding box in window coordinates on each global positioning, and requests autofill when
 * the element gains focus or cancels it when focus is lost; filled values come back through
 * onFill.
 */
package com.alletia.scomposecomponents.components

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalAutofill
import androidx.compose.ui.platform.LocalAutofillTree

@ExperimentalComposeUiApi
fun Modifier.autofill(
    autofillTypes: List<AutofillType>,
    onFill: ((String) -> Unit)
): Modifier = composed(
    factory = {
        val autofill = LocalAutofill.current
        val autofillNode = AutofillNode(autofillTypes = autofillTypes, onFill = onFill)
        LocalAutofillTree.current += autofillNode

        this
            .onGloballyPositioned {
                autofillNode.boundingBox = it.boundsInWindow()
            }
            .onFocusChanged { focusState ->
                autofill?.run {
                    // LocalAutofill may be null, in which case focus changes do nothing.
                    if (focusState.isFocused) {
                        requestAutofillForNode(autofillNode)
                    } else {
                        cancelAutofillForNode(autofillNode)
                    }
                }
            }


    }
)
