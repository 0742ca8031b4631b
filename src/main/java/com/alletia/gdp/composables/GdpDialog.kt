/*
 * Renders a white card dialog that stacks an optional icon, title and message above a single
 * button, and provides a preview of it. Each optional part is drawn only when its argument is
 * non-null, followed by its own 12.dp gap, so omitted parts leave no empty space.
 */
package com.alletia.gdp.composables

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue

/**
 * The default buttonText is read from string resources during composition. buttonAction has no
 * default, so every caller must supply it; the card has no closing logic of its own, so any
 * dismissal has to happen in that callback.
 */
@Composable
fun GdpDialog(
    modifier: Modifier = Modifier,
    title: String? = null,
    message: String? = null,
    @DrawableRes topIcon: Int? = null,
    buttonText: String = stringResource(id = R.string.dialog_ok),
    buttonAction: () -> Unit
) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(2.dp),
        backgroundColor = Color.White,
        elevation = 8.dp
    ) {
        // Padding is 16.dp horizontally and 12.dp vertically, and children are centred
        // horizontally.
        Column(
            modifier = Modifier.padding(16.dp, 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (topIcon != null) {
                // A null contentDescription marks the icon as decorative for accessibility
                // services.
                Image(
                    painter = painterResource(id = topIcon),
                    contentDescription = null
                )
                Spacer(modifier = Modifier.height(12.dp))
            }
            title?.let {
                Text(
                    text = it,
                    color = GdpMarineBlue,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(12.dp))
            }
            if (message != null) {
                Text(
                    text = message,
                    color = GdpMarineBlue,
                    fontSize = 20.sp,
                    textAlign = TextAlign.Center
                )
                Spacer(modifier = Modifier.height(12.dp))
            }
            // This gap is always present. With a title and message, the space above the button is
            // 12.dp + 24.dp = 36.dp; with neither, it is only 24.dp.
            Spacer(modifier = Modifier.height(24.dp))
            GdpButton(buttonText, onClick = buttonAction)
        }
    }
}

@Preview
@Composable
fun GdpDialogPreview() {
    Surface {
        // The preview omits topIcon, so it shows only the title, the message and the default
        // button label.
        GdpDialog(
            title = "Title",
            message = "Message",
            buttonAction = {}
        )
    }
}
