/*
 * Draws a profile row with an icon image, 24dp tall, next to a marine-blue 16sp label, aligned on
 * their vertical centers, and previews two sample rows on a white background. The whole row is
 * left out of composition when its text is empty, unless the caller forces it.
 */
package com.alletia.gdp.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue

@Composable
fun GdpProfileRow(
    image: Int,
    text: String,
    modifier: Modifier = Modifier,
    drawIfEmpty: Boolean = false
) {
    // Rows with empty text are only drawn when drawIfEmpty is set.
    if (text.isNotEmpty() || drawIfEmpty) {
        // The built-in 8dp vertical padding comes first and the caller's modifier is chained after
        // it with then, so padding from the caller adds to these 8dp rather than replacing them.
        Row(
            modifier = Modifier
                .padding(horizontal = 0.dp, vertical = 8.dp)
                .then(modifier),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(image),
                contentDescription = text,
                modifier = Modifier.height(24.dp)
            )
            // The 16dp horizontal padding is what puts the gap between the icon and the label.
            Text(
                text,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 0.dp),
                color = GdpMarineBlue,
                fontSize = 16.sp
            )
        }
    }
}

@Preview
@Composable
fun GdpProfileRowPreview() {
    Column(
        modifier = Modifier.background(color = Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Both preview rows have non-empty text, so they draw without drawIfEmpty.
        GdpProfileRow(image = R.drawable.icon_mail, text = "user@mail.example")
        GdpProfileRow(image = R.drawable.icon_pais, text = "Sample Street, 1 Sampletown, 00000 Region")
    }
}
