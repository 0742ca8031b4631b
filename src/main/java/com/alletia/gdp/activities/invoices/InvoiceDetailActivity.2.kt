package com.alletia.gdp.activities.invoices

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
fun InvoiceDetailContent(
    vModel: InvoiceDetailModel
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // bytes is the only signal shown here: null shows the spinner, any non-null array goes to
        // the viewer; isLoading and error are not read.
        when(vModel.bytes) {
            null -> GdpLoadingAnimation()
            else -> PDFViewer(bytes = vModel.bytes!!, modifier = Modifier.fillMaxSize())
        }
    }
}

@Preview(showBackground = true)
@Composable
fun InvoiceDetailPreview() {
    // A fresh model has bytes null, so the preview only renders the loading animation.
    val model = InvoiceDetailModel()
    Column(
        modifier = Modifier
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GdpToolbar(
            icon = R.drawable.nav_back,
            isNavigationVisible = true
        )
        InvoiceDetailContent(
            vModel = model
        )
    }
}
