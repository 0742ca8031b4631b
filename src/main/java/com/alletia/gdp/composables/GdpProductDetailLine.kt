/*
 * Renders one labelled value as a row in a product detail list, with a thin grey divider under it.
 * The resource-id overload turns the id into text and hands off to the String overload, which does
 * all the layout. A blank value skips the whole row, divider included. Passing a click handler
 * makes the row clickable and underlines the value.
 */
package com.alletia.gdp.composables

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alletia.gdp.activities.ui.theme.gdpLightGrey
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import kotlin.text.isBlank

@Composable
fun GdpProductDetailLine(@StringRes label: Int, value: String, modifier: Modifier = Modifier) {
    // No onClick is passed on, so rows built from a resource id are never clickable.
    GdpProductDetailLine(LocalContext.current.getString(label), value, modifier)
}

@Composable
fun GdpProductDetailLine(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    // A blank value renders nothing
    if (value.isBlank()) return
    Column(
        modifier = Modifier.fillMaxWidth().then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = onClick != null, onClick = { onClick?.invoke() })
                .padding(vertical = 12.dp, horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = label,
                color = gdpMarineBlue,
                fontSize = 14.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Text(
                text = value,
                modifier = Modifier.padding(start = 16.dp).weight(1f),
                color = gdpMarineBlue,
                textDecoration = if (onClick != null) TextDecoration.Underline else null,
                textAlign = TextAlign.End
            )
        }
        // A 1dp high filled spacer serves as the divider; because padding comes first, it is inset
        // 12dp from each side.
        Spacer(
            modifier = Modifier
                .padding(horizontal = 12.dp)
                .height(1.dp)
                .fillMaxWidth()
                .background(gdpLightGrey)
        )
    }
}

@Preview
@Composable
fun GdpProductDetailLinePreview() {
    // The long repeated value shows how the value wraps beside the label.
    GdpProductDetailLine(
        label = "Certificaciones",
        value = "Registro sanitario, Registro sanitario, Registro sanitario, Registro sanitario, Registro sanitario, Registro sanitario, ",
        modifier = Modifier.background(Color.White)
    )
}
