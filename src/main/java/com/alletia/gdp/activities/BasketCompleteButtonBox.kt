/*
 * Places the basket's complete button, using the given model, inside a box with 8 dp of vertical
 * padding.
 */
package com.alletia.gdp.activities

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun BasketCompleteButtonBox(viewModel: BasketModel) {
    Box(Modifier.padding(vertical = 8.dp)) {
        BasketCompleteButton(viewModel)
    }
}
