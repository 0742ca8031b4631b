/*
 * Shifts an element up by the current scroll amount, converted from pixels to dp, so it moves with
 * scrolled content. A null state adds no offset.
 */
package com.alletia.scomposecomponents.components

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.offset
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.LocalDensity

fun Modifier.translateWith(scrollState: ScrollState?): Modifier = composed {
    val density = LocalDensity.current

    if (scrollState != null) {
        offset(y = density.run { (scrollState.value * -1).toDp() })
    } else {
        this
    }
}
