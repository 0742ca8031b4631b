/*
 * Draws parts of a checkout progress header: a round coloured badge holding a step icon, and a
 * label that slides in sideways with a small step line above a bold title. GdpOrderIcon and
 * GdpOrderLabel do not depend on each other, so a caller lines them up in a Row. The preview does
 * this with three badges and one label under a toolbar. Neither composable keeps state, and the
 * label shows or hides only through the caller's visible flag.
 */
package com.alletia.gdp.composables

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.gdpLightGrey
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.activities.ui.theme.gdpSicklyGreen

@Composable
fun GdpOrderIcon(
    backgroundColor: Color,
    @DrawableRes icon: Int,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier goes on the inner circle, not on this wrapper, so the 6dp start gap
    // stays whatever modifier is passed.
    Box(
        modifier = Modifier.padding(start = 6.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Background comes before padding, so the circle fills the whole 38dp and the icon is
        // drawn inside the inner 30dp.
        Box(
            modifier = modifier
                .size(38.dp)
                .background(backgroundColor, CircleShape)
                .padding(4.dp),
            contentAlignment = Alignment.Center
        ) {
            // A null contentDescription marks the image as decorative for accessibility services.
            Image(
                painter = painterResource(id = icon),
                contentDescription = null
            )
        }
    }
}

@Composable
fun GdpOrderLabel(
    pageNum: Int,
    @StringRes label: Int,
    visible: Boolean,
    modifier: Modifier = Modifier,
) {
    // The 38dp height matches the badge diameter, so both label lines fit within the height of the
    // icons beside it.
    Box(
        modifier = modifier
            .height(38.dp)
            .padding(start = 6.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Both transitions last 300 ms and are anchored at Start, so the text grows rightward out
        // of the badge side and folds back toward it.
        AnimatedVisibility(
            visible = visible,
            enter = expandHorizontally(animationSpec = tween(300),expandFrom = Alignment.Start),
            exit = shrinkHorizontally(animationSpec = tween(300),shrinkTowards = Alignment.Start)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Only 2 and 3 get their own strings; 1 and any other value, such as 0, -1 or 5,
                // show the step-one text.
                val textStep: Int = when (pageNum) {
                    2 -> R.string.checkout_lbl_step2
                    3 -> R.string.checkout_lbl_step3
                    else -> R.string.checkout_lbl_step1
                }
                Text(
                    text = stringResource(id = textStep),
                    color = gdpSicklyGreen,
                    fontSize = 12.sp,
                )
                // The weighted Spacer takes the free height of the full-height Column, which keeps
                // the step line at the top and the title at the bottom of the 38dp box.
                Spacer(modifier = Modifier.weight(1f))
                Text(
                    text = stringResource(id = label),
                    color = gdpMarineBlue,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

@Composable
@Preview
fun GdpOrderIconPreview() {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        GdpToolbar(homeIcon = R.drawable.nav_back, useLogo = true)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.White)
                .padding(start = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            GdpOrderIcon(backgroundColor = gdpLightGrey, icon = R.drawable.icon_nom)
            GdpOrderIcon(backgroundColor = gdpLightGrey, icon = R.drawable.icon_enviament)
            GdpOrderIcon(backgroundColor = gdpSicklyGreen, icon = R.drawable.icon_pago_blanc)
            // Weight 1f gives the label the row width left over after the three badges, each 44dp
            // wide counting its start gap.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // Passing visible as true shows the label fully expanded in the preview.
                GdpOrderLabel(1, R.string.checkout_lbl_step3Title, true)
            }
        }
    }
}
