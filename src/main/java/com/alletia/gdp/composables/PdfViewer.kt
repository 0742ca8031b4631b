/*
 * Shows a PDF in Compose by wrapping the library's PDFView; both overloads apply the same settings
 * and differ only in source, bytes or file.
 */
package com.alletia.gdp.composables

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.util.FitPolicy
import java.io.File

@Composable
fun PDFViewer(bytes: ByteArray, modifier: Modifier = Modifier) {
    // The factory runs when the view is first created, so the document loads then and not on
    // recomposition.
    AndroidView(
        factory = { context ->
            PDFView(context, null).apply {
                // Settings must be applied to the configurator before load() starts rendering.
                fromBytes(bytes).apply {
                    enableAntialiasing(true)
                    spacing(8)
                    pageFitPolicy(FitPolicy.BOTH)
                }.load()
            }
        },
        modifier = modifier
    )
}

@Composable
fun PDFViewer(file: File, modifier: Modifier = Modifier) {
    AndroidView(
        factory = { context ->
            PDFView(context, null).apply {
                // Keep these settings in step with the bytes overload.
                fromFile(file).apply {
                    enableAntialiasing(true)
                    spacing(8)
                    pageFitPolicy(FitPolicy.BOTH)
                }.load()
            }
        },
        modifier = modifier
    )
}
