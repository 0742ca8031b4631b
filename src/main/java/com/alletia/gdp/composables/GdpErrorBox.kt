/*
 * Draws an error message as white 14sp text on the error colour and skips blank messages. The
 * preview renders fixed sample text from GdpErrorBoxLambdas.
 */
package com.alletia.gdp.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alletia.gdp.activities.ui.theme.GdpErrorColor

/**
 * Shows the message in a red box; a blank message draws nothing, so callers can always place it.
 */
@Composable
fun GdpErrorBox(message: String, modifier: Modifier = Modifier) {
    // isBlank also treats whitespace-only text such as "  " as blank, so that draws nothing too.
    if (message.isBlank()) return
    // The background comes before the padding, so the colour also fills the 12dp and 8dp of
    // padding around the text.
    Text(
        text = message,
        modifier = modifier
            .background(GdpErrorColor)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        color = Color.White,
        fontSize = 14.sp
    )
}

@Preview
@Composable
fun GdpErrorBoxPreview() {
    GdpErrorBoxLambdas.sampleErrorBox()
}
