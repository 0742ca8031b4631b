package com.alletia.gdp.model

import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

/*===------------------------------------------------------------------------------------------===
 * MARK: - Preview
 *===------------------------------------------------------------------------------------------===
 */

@Preview(showBackground = true, name = "Invoice Preview")
@Composable
fun InvoicePreview() {
    // A white Surface gives the preview a fixed background, since Invoice is drawn with default
    // arguments and no data.
    Surface(
        color = Color.White,
    ) {
        Invoice()
    }
}
