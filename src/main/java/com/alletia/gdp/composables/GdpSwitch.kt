/*
 * Draws a switch with an optional text label placed before or after it, inside a padded,
 * full-width row wrapped in a Surface. The caller owns the checked state: nothing is stored here,
 * and changes go out through onCheckedChange. Tapping the label calls onTextClicked when one is
 * given; otherwise it requests the opposite of the current checked value.
 */
package com.alletia.gdp.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alletia.gdp.activities.ui.theme.GdpGrey
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.gdp.activities.ui.theme.GdpSicklyGreen

@Composable
fun GdpSwitch(
    checked: Boolean,
    modifier: Modifier = Modifier,
    text: String? = null,
    textOnLeft: Boolean = true,
    verticalPadding: Dp = 6.dp,
    horizontalPadding: Dp = 12.dp,
    onTextClicked: (() -> Unit)? = null,
    onCheckedChange: (Boolean) -> Unit,
) {
    Surface(
        modifier = modifier,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = horizontalPadding,
                    vertical = verticalPadding,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // With a null text neither label branch runs, so only the switch is drawn; otherwise
            // textOnLeft picks exactly one of the two branches.
            if (text != null && textOnLeft) {
                // weight(1f) gives the label all the width the switch leaves, which pushes the
                // switch to the row's end.
                GdpSwitchText(
                    text = text,
                    modifier = Modifier
                        .weight(1f)
                        .clickable {
                            // Without a text handler, tapping the label toggles the switch
                            if (onTextClicked != null) onTextClicked()
                            else onCheckedChange(!checked)
                        },
                )
            }
            // The thumb color is the same in both states, so only the track color shows the state;
            // alpha 1f keeps the track fully opaque.
            Switch(
                modifier = Modifier.padding(start = 6.dp),
                checked = checked,
                onCheckedChange = onCheckedChange,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = GdpMarineBlue,
                    checkedTrackColor = GdpSicklyGreen,
                    checkedTrackAlpha = 1f,
                    uncheckedThumbColor = GdpMarineBlue,
                    uncheckedTrackColor = GdpGrey,
                    uncheckedTrackAlpha = 1f,
                ),
            )
            if (text != null && !textOnLeft) {
                // Here the weighted label fills the space after the switch, so the switch sits at
                // the row's start.
                GdpSwitchText(
                    text = text,
                    modifier = Modifier
                        .weight(1f)
                        .clickable {
                            // With checked = true and no onTextClicked, a tap on the label sends
                            // false.
                            if (onTextClicked != null) onTextClicked()
                            else onCheckedChange(!checked)
                        },
                )
            }
        }
    }
}

/**
 * Both label positions share this styling; the caller's modifier supplies the weight and the click
 * handling.
 */
@Composable
private fun GdpSwitchText(text: String, modifier: Modifier) {
    Text(
        modifier = modifier,
        text = text,
        color = GdpMarineBlue,
        fontSize = 16.sp,
    )
}

@GdpPreviewSystem
@Composable
fun GdpSwitchPreview() {
    // Shows the label on the left of an unchecked switch, with a handler that does nothing.
    GdpSwitch(
        checked = false,
        modifier = Modifier.padding(horizontal = 90.dp),
        text = "He llegit i acceptat la política de privacitat",
        onCheckedChange = {},
    )
}
