/*
 * Shows one invoice as a PDF, with a share button in the toolbar. onCreate sets the Compose
 * content, then fills the view model's bytes either from a PDF cached under the invoice id or from
 * a Datamanager download that it writes into that cache. A failed download stores the error text
 * in the model, and the content lambda turns it into a non-cancelable dialog that closes the
 * activity. InvoiceDetailContent shows a loading animation until bytes exist, then the PDF viewer.
 * Sharing reads the same cache file.
 */
package com.alletia.gdp.activities.invoices

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.activity.ComponentActivity
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.skotlinextensions.alertDialog
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.shareFile
import com.alletia.skotlinextensions.write
import java.io.File
import kotlin.io.readBytes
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

class InvoiceDetailActivity : ComponentActivity() {
    fun getInvoiceId() : String = intent.getStringExtra("invoiceId") ?: ""
    /**
     * Obtained through viewModels(), so the model outlives activity recreation, and its bytes and
     * isLoading carry over when onCreate runs again.
     */
    val vModel: InvoiceDetailModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    InvoiceDetailScreen()
                }
            }

            // Confirming the dialog calls finish(), because the screen has nothing to show without
            // the PDF.
            if(vModel.error.isNotEmpty())
                vModel.error.alertDialog(this, cancelable = false, action = { finish() })
        }

        // The PDF is cached by invoice id, so it is only downloaded once
        val file = File(externalCacheDir, getInvoiceId() + ".pdf")
        
        // A cached file always wins, so bytes are read from disk each time onCreate runs while the
        // file exists.
        if (file.exists()) {
            vModel.bytes = file.readBytes()
        } else if(vModel.bytes == null && !vModel.isLoading) {
            // Set before the request, so a recreated activity sharing this model starts no second
            // download while one is pending.
            vModel.isLoading = true
            
            Datamanager.getProfileInvoicePdf(getInvoiceId()) { success, errorText, bytes ->
                vModel.isLoading = false
                if (success && bytes != null) {
                    // The file is written before bytes are set, so the share button that bytes
                    // enable always finds the file on disk.
                    file.createNewFile()
                    file.write(bytes)
                    vModel.bytes = bytes
                } else {
                    // The dialog in the content lambda shows this text and then ends the activity.
                    vModel.error = errorText
                }
            }
        }
    }

    @Composable
    fun InvoiceDetailScreen() {
        val context = LocalContext.current
        Scaffold(topBar = {
            GdpToolbar(R.drawable.nav_back, onHomePressed = {
                onBackPressed()
            }) {
               // The share button appears only once bytes are present, which means the PDF was
               // read from or written to the cache.
               if (vModel.bytes != null)
                IconButton(onClick = {
                    try {
                        // This builds the same path that onCreate uses, so the cached download is
                        // the file that gets shared.
                        val file = File(context.externalCacheDir, getInvoiceId() + ".pdf")
                        if (file.exists()) {
                            context.shareFile(file, "application/pdf", R.string.share_invoice)
                        } else {
                            "File not found: $file".alertDialog(context)
                        }
                    } catch (e: Exception) {
                        // Share failures are only logged, so the user sees no message for them.
                        e.elog(this?.javaClass?.simpleName ?: "Unknown")
                    }
                }) {
                    InvoiceDetailActivityComposables.shareIcon()
                }
            }
        }) {it
            InvoiceDetailContent(vModel)
        }
    }
}

@Composable
fun InvoiceDetailContent(
    vModel: InvoiceDetailModel
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        // Null bytes mean loading is still under way or has failed, and in either case the spinner
        // stays up.
        when(vModel.bytes) {
            null -> GdpLoadingAnimation()
            else -> PDFViewer(bytes = vModel.bytes!!, modifier = Modifier.fillMaxSize())
        }
    }
}

@Preview(showBackground = true)
@Composable
fun InvoiceDetailPreview() {
    // The preview creates its own model instead of the activity's, so it starts no download.
    val model = InvoiceDetailModel()
    Column(
        modifier = Modifier
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GdpToolbar(
            homeIcon = R.drawable.nav_back
        )
        InvoiceDetailContent(
            vModel = model
        )
    }
}
