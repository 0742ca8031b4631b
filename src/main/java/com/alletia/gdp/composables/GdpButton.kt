/*
 * Shared Compose buttons that give every screen the same full-width button with bold, auto-sized
 * text. GdpButton wraps a Material Button, with the green theme colours and default elevation
 * unless the caller overrides them. GdpBorderButton builds its own button from a bordered,
 * clickable auto-size text with no Material Button underneath. GdpBorderButton_Nav only forwards
 * to GdpBorderButton with its default colours. Previews render the first two with placeholder
 * text.
 */
package com.alletia.gdp.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alletia.gdp.activities.ui.theme.DisabledGreenButtonColor
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.gdp.activities.ui.theme.GdpSicklyGreen
import com.alletia.scomposecomponents.components.FontSizeRange
import com.alletia.scomposecomponents.components.SAutoSizeText

//#region GdpButton
@Composable
fun GdpButton(
   text: String,
   modifier: Modifier = Modifier,
   colors: ButtonColors? = null,
   elevated: Boolean = true,
   textColor: Color = GdpMarineBlue,
   onClick: () -> Unit,
) {
   // fillMaxWidth comes before the caller's modifier, so the full-width constraint is applied
   // first and the button spans the available width.
   val finalModifier = Modifier
      .fillMaxWidth()
      .then(modifier)

   // Fall back to the green theme colors when none are given
   val finalColor = colors ?: ButtonDefaults.buttonColors(
      backgroundColor = GdpSicklyGreen,
      disabledBackgroundColor = DisabledGreenButtonColor
   )

   // When elevated is false, only the default and pressed elevations are zeroed; the other
   // elevation states keep their default values.
   val finalElevation = if (elevated) {
      ButtonDefaults.elevation()
   } else {
      ButtonDefaults.elevation(
         defaultElevation = 0.dp,
         pressedElevation = 0.dp
      )
   }

   Button(
      onClick = onClick,
      modifier = finalModifier,
      elevation = finalElevation,
      colors = finalColor
   ) {
      // The label shrinks from 14 sp toward 10 sp as needed to fit the button's width.
      SAutoSizeText(
         text = text,
         fontWeight = FontWeight.Bold,
         fontSizeRange = FontSizeRange(
            min = 10.sp,
            max = 14.sp
         ),
         color = textColor
      )
   }
}

//#endregion GdpButton

//#region GdpBorderButton
@Composable
fun GdpBorderButton(
   text: String,
   modifier: Modifier = Modifier,
   backgroundColor: Color = Color.White,
   borderColor: Color = GdpMarineBlue,
   borderWidth: Dp = 2.dp,
   textColor: Color = GdpMarineBlue,
   onClick: () -> Unit,
) {
   // Here the caller's modifier comes first. The border is chained ahead of the background, so the
   // border is drawn over the fill.
   val finalModifier = modifier
      .fillMaxWidth()
      .border(
         width = borderWidth,
         color = borderColor,
         shape = RectangleShape
      )
      .background(backgroundColor)

   // clickable is chained before padding, so the tap area covers the padding as well as the text.
   // There is no enabled flag, so this button is always clickable.
   SAutoSizeText(
      text = text,
      modifier = finalModifier
         .clickable { onClick.invoke() }
         .padding(horizontal = 12.dp, vertical = 8.dp),
      fontWeight = FontWeight.Bold,
      textAlign = TextAlign.Center,
      color = textColor,
      fontSizeRange = FontSizeRange(
         min = 10.sp,
         max = 15.sp,
      )
   )
}
//#endregion GdpBorderButton

//#region GdpBorderButton_Nav
/**
 * Bordered button that moves on (next checkout step, order tracking); drawn as GdpBorderButton.
 */
@Composable
fun GdpBorderButton_Nav(
   text: String,
   modifier: Modifier = Modifier,
   onClick: () -> Unit,
) = GdpBorderButton(text, modifier, onClick = onClick)
//#endregion GdpBorderButton_Nav

//#region Previews
@Preview
@Composable
fun GdpButtonPreview() {
   // Preview with the default colours and elevation.
   GdpButton(
      "ENTRAR",
      onClick = {}
   )
}

/**
 * Preview with a white background and a 2 dp marine border.
 */
@Preview
@Composable
fun GdpBorderButtonPreview() {
   GdpBorderButton(
      "ENTRAR",
      onClick = {}
   )
}
//#endregion Previews
