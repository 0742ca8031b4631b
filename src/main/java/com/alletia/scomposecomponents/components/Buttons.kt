/*
 * Two Material buttons that swap their content for a circular progress indicator while loading,
 * plus previews of each. SButton keeps its own loading state: a click sets it when
 * isLoadingEnabled is true, and onClick receives a callback that clears it. A transition animates
 * the corner percentage while loading. SFloatingActionButton never changes loading itself; the
 * caller supplies it, and previousConditions both fades the button and blocks its clicks.
 */
package com.alletia.scomposecomponents.components

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateInt
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * @param text Button text.
 * @param modifier to give style.
 * @param isLoadingEnabled Boolean to start the loading animation on click.
 * @param isCurrentLoading Boolean to show loading animation.
 * @param previousConditions Boolean to disable onClick, if false.
 * @param buttonColor Button background color.
 * @param disabledButtonColor Button disabled color.
 * @param buttonHeightDp Defines button height. width is wrapContentWidth, so it expands as text grows.
 * @param expandedRadiusPercentage Radius corner shape of button on laoding animation.
 * @param progressIndicatorDp Circular progress Dp
 * @param progressIndicatorColor Circular progress Color
 * @param fontSize for text in button.
 * @param textColor color for text in button.
 */

@Deprecated(message = "SProgressButton", replaceWith = ReplaceWith(expression = "SProgressButton"))
@Composable
fun SButton(
    text: String,
    modifier: Modifier = Modifier,
    isLoadingEnabled: Boolean = false,
    previousConditions: Boolean = true,
    buttonColor: Color = MaterialTheme.colors.primary,
    disabledButtonColor: Color = Color.LightGray,
    buttonHeightDp: Dp = 64.dp,
    expandedRadiusPercentage: Int = 33,
    progressIndicatorDp: Dp = buttonHeightDp - 24.dp,
    progressIndicatorColor: Color = Color.White,
    isCurrentLoading: Boolean = false,
    fontSize: TextUnit = 16.sp,
    fontWeight: FontWeight? = null,
    textColor: Color = Color.White,
    onClick: (stopLoading: () -> Unit) -> Unit,
) {

    // isCurrentLoading only seeds the state; later changes to the argument are ignored, so
    // loading is driven by clicks and the stopLoading callback from then on. Not saved: a
    // stopLoading from before a configuration change can only clear the old state.
    var isLoading by remember { mutableStateOf(isCurrentLoading) }
    // Each change of isLoading starts a transition, and the values derived from it animate toward
    // the new target.
    val transition = updateTransition(isLoading, label = "isLoading")

    // The corner is a percentage of the shorter side, so 50 gives fully round ends. With the
    // default of 33, a click springs the corners from 33% to 50%, and stopLoading springs them
    // back.
    val cornerSize by transition.animateInt(
        label = "CornerSize",
        transitionSpec = { spring() },
    ) { targetValue ->
        if (targetValue) 50 else expandedRadiusPercentage
    }

    // The height is fixed and the width follows the content. animateContentSize tweens the width
    // over 250 ms when the text is swapped for the square spinner box and back.
    val defaultModifier =
        Modifier
            .height(buttonHeightDp)
            .wrapContentWidth()
            .animateContentSize(animationSpec = tween(durationMillis = 250, easing = LinearOutSlowInEasing))

    // The caller's modifier is chained after the fixed height and wrapped width.
    val customModifier = defaultModifier.padding(0.dp).then(modifier)
    val shape = RoundedCornerShape(cornerSize)

    // Only the enabled and disabled background colors are overridden. Content colors keep
    // ButtonDefaults values, and text color is passed to Text directly.
    val colors = ButtonDefaults.buttonColors(
        backgroundColor = buttonColor,
        disabledBackgroundColor = disabledButtonColor,
    )

    // enabled = previousConditions disables the whole button, while the isLoading check drops
    // clicks during loading so onClick is not run twice.
    Button(
        onClick = {
            if (!isLoading) {
                // With isLoadingEnabled false the state is never set, the button never shows the
                // spinner, and stopLoading does nothing.
                if (isLoadingEnabled) isLoading = true
                onClick {
                    // stopLoading can be called at any later time, for example after asynchronous
                    // work finishes. If it is never called, the button stays in loading and
                    // ignores all further clicks.
                    if (isLoadingEnabled) isLoading = false
                }
            }
        },
        modifier = customModifier,
        enabled = previousConditions,
        shape = shape,
        colors = colors,
        contentPadding = PaddingValues(0.dp),
    ) {
        // While loading, the content is a square of side buttonHeightDp. With the defaults, a 64
        // dp box holds a 40 dp indicator (64 - 24), leaving 12 dp on each side.
        if (isLoading) {
            Box(modifier = Modifier
                .width(buttonHeightDp)
                .height(buttonHeightDp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .width(progressIndicatorDp)
                        .height(progressIndicatorDp),
                    color = progressIndicatorColor,
                )
            }
        } else {
            // Filling the button centers the text vertically in the fixed height.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = text, color = textColor, fontSize = fontSize, fontWeight = fontWeight)
            }
        }
    }
}

@Composable
fun SFloatingActionButton(
    modifier: Modifier = Modifier,
    text: String? = null,
    textStyle: TextStyle? = null,
    icon: ImageVector? = null,
    iconContentDescription: String = "",
    loading: Boolean = false,
    previousConditions: Boolean = true,
    brush: Brush = SolidColor(MaterialTheme.colors.primary),
    progressIndicatorColor: Color = Color.White,
    iconTintColor: Color = Color.White,
    disabledAlpha: Float = 0.5f,
    onClick: () -> Unit,
) {

    // The size is a fixed 56 dp square. When previousConditions is false only the alpha drops, to
    // 0.5 by default, because the disabling itself is done by the click guard below.
    val fatModifiers = Modifier.width(56.dp).height(56.dp).alpha(alpha = if (previousConditions) 1f else disabledAlpha).then(modifier)

    // Clicks are dropped while loading or while previousConditions is false.
    FloatingActionButton(
        onClick = { if (!loading && previousConditions) onClick() },
        modifier = fatModifiers,
    ) {
        // The brush paints this inner box, so gradients or solid colors fill the whole button
        // area.
        Box(
            modifier = Modifier.fillMaxSize().background(brush),
            contentAlignment = Alignment.Center,
        ) {
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.fillMaxSize().padding(10.dp), color = progressIndicatorColor)
            } else {
                // Text and icon are independent. If both are given, both are drawn centered in the
                // same box; if neither is given, only the background shows.
                text?.let {
                    Text(
                        text = text,
                        style = textStyle ?: LocalTextStyle.current,
                    )
                }
                // The icon fills the box minus 10 dp of padding, the same inset the progress
                // indicator uses.
                icon?.let {
                    Icon(
                        imageVector = icon,
                        contentDescription = iconContentDescription,
                        modifier = Modifier.fillMaxSize().padding(10.dp),
                        tint = iconTintColor,
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun SFloatingActionButtonLoadingPreview() {
    // Shows the spinner state: loading is passed in as true, so no icon is drawn.
    SFloatingActionButton(
        icon = Icons.Filled.ArrowForward,
        loading = true,
        onClick = {},
    )
}

@Preview
@Composable
fun SFloatingActionButtonPreview() {
    SFloatingActionButton(
        icon = Icons.Filled.ArrowForward,
        onClick = {},
    )
}

@Preview
@Composable
fun SButtonPreview() {
    // Rendered at rest. A click here would show the spinner, and since the empty onClick never
    // calls stopLoading, it would stay loading.
    SButton(
        text = "LOGIN",
        isLoadingEnabled = true,
        onClick = {},
    )
}

@Preview
@Composable
fun SButtonPreviewLoading() {
    // isCurrentLoading seeds the state as true, so the preview opens already showing the spinner.
    SButton(
        text = "LOGIN",
        isLoadingEnabled = true,
        isCurrentLoading = true,
        onClick = {},
    )
}
