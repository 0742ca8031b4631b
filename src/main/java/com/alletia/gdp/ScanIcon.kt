/*
 * Draws the scan drawable as a Compose image, labelled "Scan" for accessibility services.
 */
package com.alletia.gdp

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

@Composable
fun ScanIcon() {
    Image(
        painter = painterResource(id = R.drawable.icon_scan),
        contentDescription = "Scan"
    )
}
