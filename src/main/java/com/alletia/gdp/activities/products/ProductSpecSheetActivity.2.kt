package com.alletia.gdp.activities.products

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

import com.alletia.gdp.R
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.composables.PDFViewer

@Composable
fun InvoiceDetailContent(vModel: InvoiceDetailModel) {

    // Loading animation until the PDF bytes are available
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // A null bytes value means the PDF is still loading; once bytes is set, recomposition
        // swaps the animation for the viewer.
        if (vModel.bytes == null) {
            GdpLoadingAnimation()
        } else {

            // The !! holds only if bytes is not changed between the null check and this read.
            PDFViewer(vModel.bytes!!, Modifier.fillMaxSize())
        }
    }
}

@Composable
@Preview
fun InvoiceDetailPreview() {
    // A default InvoiceDetailModel is used here, so the preview shows the loading animation unless
    // that model starts with bytes set.
    val vModel = InvoiceDetailModel()

    Column(
        Modifier.background(color = Color.White), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GdpToolbar(R.drawable.nav_back, showBackButton = true)
        InvoiceDetailContent(vModel)
    }
}
