/*
 * Draws a button that switches between a text label and a circular progress spinner based on
 * isLoading, animating its corner rounding between the two states. SProgressButton builds the
 * shape from either a fixed Dp radius or a corner percentage. It turns plain colors into one-color
 * gradients so the background always takes a Brush. It routes each tap to cancel, to a
 * failed-precondition callback or to the main action, and swaps the content using
 * simpleCrossFadeTransition with the same duration as the corner animation. The preview stacks
 * three idle variants in a column.
 */
package com.alletia.scomposecomponents.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ProgressIndicatorDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.BoxScope

/**
 * The caller owns isLoading; this composable only reports taps. customContent, when given,
 * replaces the default Text and receives the same text, modifier, color, size, weight and a
 * centered alignment.
 */
@Composable
fun SProgressButton(
    text: String,
    isLoading: Boolean,
    modifier: Modifier = Modifier,
    textModifier: Modifier = Modifier,
    onCancel: () -> Unit = {},
    buttonColor: Color = MaterialTheme.colors.primary,
    buttonBrush: Brush? = null,
    disabledButtonColor: Color = buttonColor,
    disabledButtonBrush: Brush? = null,
    textColor: Color = Color.White,
    height: Dp = 48.dp,
    elevation: Dp = 4.dp,
    progressColor: Color = Color.White,
    progressWidth: Dp = ProgressIndicatorDefaults.StrokeWidth,
    expandedRadius: Dp? = null,
    expandedRadiusPercent: Int = 50,
    fontSize: TextUnit = 16.sp,
    fontWeight: FontWeight? = null,
    animationDuration: Int = 350,
    enabled: Boolean = true,
    conditionsToActionMet: Boolean = true,
    onConditionsToActionMetFailed: () -> Unit = {},
    onAction: () -> Unit,
    customContent: (@Composable BoxScope.(buttonText: String, textModifier: Modifier, textColor: Color, fontSize: TextUnit, fontWeight: FontWeight?, textAlign: TextAlign?) -> Unit)? = null,
) {
    // Loading targets half the height, so a 48dp button gets 24dp corners and fully rounded ends.
    // Otherwise it targets expandedRadius, or 8dp if that is null. This value is only read when
    // expandedRadius is set.
    val borderRadius by animateDpAsState(
        targetValue = if (isLoading) height / 2 else expandedRadius ?: 8.dp,
        animationSpec = tween(durationMillis = animationDuration),
    )

    // 50 percent gives semicircular ends while loading. Idle corners use expandedRadiusPercent,
    // such as 33 in the previews.
    val borderRadiusPercent by animateIntAsState(
        targetValue = if (isLoading) 50 else expandedRadiusPercent,
        animationSpec = tween(durationMillis = animationDuration),
    )

    // A fixed radius takes precedence over the percentage-based corners
    val containerShape =
        if (expandedRadius != null) RoundedCornerShape(borderRadius) else RoundedCornerShape(
            borderRadiusPercent
        )
    // A supplied brush wins over buttonColor. A solid color becomes a two-stop gradient of itself,
    // so the background call below always gets a Brush.
    val buttonBrushOrColor =
        buttonBrush
            ?: Brush.horizontalGradient(listOf(buttonColor, buttonColor))
    // disabledButtonColor defaults to buttonColor, so a disabled button looks the same unless a
    // disabled color or brush is given.
    val disabledButtonBrushOrColor =
        disabledButtonBrush
            ?: Brush.horizontalGradient(listOf(disabledButtonColor, disabledButtonColor))

    // The caller's modifier sizes the outer box, while the inner box fixes the height and centers
    // the content.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        // Shadow and background come before clip and clickable, so the ripple stays inside the
        // shape. Padding comes last, so the content is inset by 4dp on each side: a 48dp button
        // leaves 40dp for the spinner.
        Box(
            modifier = Modifier
                .height(height)
                .shadow(elevation, containerShape)
                .background(
                    brush = if (enabled) buttonBrushOrColor else disabledButtonBrushOrColor,
                    shape = containerShape,
                )
                .clip(containerShape)
                .clickable(
                    enabled = enabled,
                    onClick = {
                        when {
                            // While loading, a tap cancels instead of starting the action again.
                            // When enabled is false, none of these branches can run.
                            isLoading -> onCancel()
                            // Preconditions are only checked when not loading, so a failed check
                            // never triggers onAction.
                            !conditionsToActionMet -> onConditionsToActionMetFailed()
                            else -> onAction()
                        }
                    }
                )
                .padding(4.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The lambda receives the target state for each piece of content, so the exiting
            // content keeps drawing its old state during the transition.
            AnimatedContent(
                targetState = isLoading,
                contentAlignment = Alignment.Center,
                transitionSpec = {
                    simpleCrossFadeTransition(animationDuration)
                },
            ) { targetLoading ->
                if (targetLoading) {
                    // fillMaxHeight with a 1:1 aspect ratio makes the spinner a square sized by
                    // the button height, not by its width.
                    CircularProgressIndicator(
                        modifier = Modifier
                            .fillMaxHeight()
                            .aspectRatio(1f),
                        strokeWidth = progressWidth,
                        color = progressColor,
                    )
                } else {
                    // Filling the width keeps the label centered across the whole button, not just
                    // its own text width.
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        if (customContent == null) {
                            Text(
                                modifier = textModifier,
                                text = text,
                                color = textColor,
                                fontSize = fontSize,
                                fontWeight = fontWeight,
                                textAlign = TextAlign.Center
                            )
                        } else {
                            // this@Box passes the label box's BoxScope, so custom content can use
                            // alignment modifiers inside it.
                            customContent.invoke(
                                this@Box,
                                text,
                                textModifier,
                                textColor,
                                fontSize,
                                fontWeight,
                                TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders three idle buttons: a fixed 80dp width, full width, and full width with a blue-to-red
 * gradient brush.
 */
@Preview
@Composable
fun SProgressButtonPreview() {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        SProgressButton(
            text = "Login",
            isLoading = false,
            modifier = Modifier.width(80.dp),
            expandedRadiusPercent = 33,
            fontWeight = FontWeight.Bold,
            onAction = {}
        )
        Spacer(Modifier.height(10.dp))
        // Same settings as the first button but full width, to show the percentage corners on a
        // wider shape.
        SProgressButton(
            text = "Login",
            isLoading = false,
            modifier = Modifier.fillMaxWidth(),
            expandedRadiusPercent = 33,
            fontWeight = FontWeight.Bold,
            onAction = {}
        )
        Spacer(Modifier.height(10.dp))
        // The gradient brush overrides the default primary color, and the horizontal padding
        // insets the button from the column edges.
        SProgressButton(
            text = "Login",
            isLoading = false,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            buttonBrush = Brush.horizontalGradient(listOf(Color.Blue, Color.Red)),
            expandedRadiusPercent = 33,
            fontWeight = FontWeight.Bold,
            onAction = {}
        )
    }
}
