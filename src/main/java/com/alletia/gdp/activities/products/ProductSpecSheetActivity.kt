/*
 * Shows a product's spec-sheet PDF full-screen, using InvoiceDetailModel to hold its state.
 * onCreate sets the Compose content, then fills vModel.bytes either from a cached PDF file or from
 * a Datamanager download, which is also written to that file. The screen shows a loading animation
 * until the bytes are set, then shows the PDF viewer and a toolbar share button that shares the
 * same cached file. Any error message in the model opens a non-cancelable dialog that closes the
 * activity.
 */
package com.alletia.gdp.activities.products

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.alletia.gdp.R
import com.alletia.gdp.activities.invoices.InvoiceDetailModel
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.skotlinextensions.alertDialog
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.shareFile
import com.alletia.skotlinextensions.write
import java.io.File
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.gdp.composables.PDFViewer

class ProductSpecSheetActivity : ComponentActivity() {

    /**
     * The viewModels delegate scopes the model to this activity, so the bytes and loading flag
     * survive configuration changes that run onCreate again.
     */
    private val vModel by viewModels<InvoiceDetailModel>()

    /**
     * Read from the launching intent on every access, and used both for the request and for the
     * cache file name.
     */
    private val productId get() = intent.getStringExtra("productId") ?: ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    InvoiceDetailScreen()
                }
            }

            // Evaluated inside setContent, so the dialog appears once composition sees an error;
            // dismissing it finishes the activity.
            if (vModel.error.isNotEmpty()) vModel.error.alertDialog(this, cancelable = false) { finish() }
        }

        // The downloaded PDF is cached so it is only fetched once
        val file = File(externalCacheDir, "specsheet_$productId.pdf")

        // An existing cache file always wins; otherwise a download starts only if the model has no
        // bytes yet and no request is running.
        if (file.exists()) vModel.bytes = file.readBytes()
        else if (vModel.bytes == null && !vModel.isLoading) {
            // Set before the request so that a repeated onCreate during the download does not
            // start a second one.
            vModel.isLoading = true
            Datamanager.getItemSpecsSheet(productId) { success, message, data ->
                vModel.isLoading = false
                if (success && data != null) {
                    // Writing the file lets later launches take the cache branch and gives the
                    // share button a file to send.
                    file.createNewFile()
                    file.write(data)
                    vModel.bytes = data
                } else {
                    // A non-empty message here triggers the closing dialog set up in setContent.
                    vModel.error = message
                }
            }
        }
    }

    @Composable
    fun InvoiceDetailScreen() {
        val context = LocalContext.current
        Scaffold(topBar = {
            GdpToolbar(
                homeIcon = R.drawable.nav_back,
                onHomePressed = { onBackPressed() },
            ) {
                if (vModel.bytes != null) {
                    IconButton(
                        onClick = {
                            try {
                                // This name must match the one built in onCreate, or sharing
                                // reports the file as missing.
                                val file = File(context.externalCacheDir, "specsheet_$productId.pdf")

                                if (file.exists()) {
                                    context.shareFile(
                                        file,
                                        "application/pdf",
                                        R.string.share_invoice
                                    )
                                } else {
                                    "File not found: $file".alertDialog(context)
                                }
                            } catch (e: Exception) {
                                // Share failures are only logged, so the screen stays open.
                                e.elog(this?.javaClass?.simpleName ?: "Unknown")
                            }
                        }
                    ) {
                        Icon(Icons.Default.Share, contentDescription = null)
                    }
                }
            }
        }) {
            InvoiceDetailContent(vModel)
        }
    }
}

@Composable
fun InvoiceDetailContent(vModel: InvoiceDetailModel) {

    // Loading animation until the PDF bytes are available
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Null covers both an ongoing load and a failed one; after a failure, the animation stays
        // behind the error dialog.
        if (vModel.bytes == null) {
            GdpLoadingAnimation()
        } else {

            PDFViewer(vModel.bytes!!, Modifier.fillMaxSize())
        }
    }
}

@Composable
@Preview
fun InvoiceDetailPreview() {
    // A fresh model is used, so the preview shows whatever its initial bytes produce, which is the
    // loading animation while they are null.
    val vModel = InvoiceDetailModel()

    Column(
        Modifier.background(color = Color.White), verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GdpToolbar(R.drawable.nav_back)
        InvoiceDetailContent(vModel)
    }
}
