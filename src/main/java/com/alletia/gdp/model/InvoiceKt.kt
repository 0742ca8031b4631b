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
    // A white Surface gives the preview a fixed background behind the sample invoices.
    Surface(
        color = Color.White,
    ) {
        InvoiceLambdas.sampleInvoices()
    }
}
