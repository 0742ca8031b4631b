/*
 * Pairs two nullable integer quantities held in Compose MutableState, so changes trigger
 * recomposition.
 */
package com.alletia.gdp.objects

import androidx.compose.runtime.MutableState

data class ProductQuantities(
    var lowestQty: MutableState<Int?>,
    var multipleQty: MutableState<Int?>,
)
