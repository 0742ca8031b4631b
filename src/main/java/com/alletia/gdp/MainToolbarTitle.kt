/*
 * Shows the language text upper-cased with locale-invariant rules, so "en" becomes "EN", at 18sp
 * in black.
 */
package com.alletia.gdp

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
internal fun MainToolbarTitle(
    language: String,
) = Text(
    text = language.uppercase(),
    fontSize = 18.sp,
    color = Color.Black,
)
