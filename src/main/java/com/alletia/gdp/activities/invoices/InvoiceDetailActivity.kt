package com.alletia.gdp.activities.invoices

import android.os.Bundle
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

class InvoiceDetailActivity : ComponentActivity() {
    fun getInvoiceId() : String = intent.getStringExtra("invoiceId") ?: ""
    val vModel: InvoiceDetailModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    InvoiceDetailScreen()
                }
            }

            if(vModel.error.isNotEmpty())
                vModel.error.alertDialog(this, cancelable = false, onDismiss = { finish() })
        }

        // The PDF is cached by invoice id, so it is only downloaded once
        val file = File(externalCacheDir, getInvoiceId() + ".pdf")
        
        // A cached copy is reused without a download and read here on every onCreate, including
        // after recreation.
        if (file.exists()) {
            vModel.bytes = file.readBytes()
        } else if(vModel.bytes == null && !vModel.isLoading) {
            vModel.isLoading = true
            
            Datamanager.getProfileInvoicePdf(getInvoiceId()) { success, errorText, bytes ->
                vModel.isLoading = false
                if (success && bytes != null) {
                    // The file is written only on success, so a failed download leaves no cache
                    // entry and is retried on the next launch.
                    file.createNewFile()
                    file.write(bytes)
                    vModel.bytes = bytes
                } else {
                    // A non-empty error shows the non-cancelable dialog above, and dismissing it
                    // finishes the activity.
                    vModel.error = errorText
                }
            }
        }
    }

    @Composable
    fun InvoiceDetailScreen() {
        val context = LocalContext.current
        Scaffold(topBar = {
            GdpToolbar(R.drawable.nav_back, showBack = true, onBackClick = {
                onBackPressed()
            }) {
               // Sharing is offered only once the PDF bytes are loaded.
               if (vModel.bytes != null)
                IconButton(onClick = {
                    try {
                        // The path must match the one built in onCreate, since both derive it from
                        // the invoice id.
                        val file = File(context.externalCacheDir, getInvoiceId() + ".pdf")
                        // The file is checked again at tap time because cache files can be deleted
                        // after loading.
                        if (file.exists()) {
                            context.shareFile(file, "application/pdf", R.string.share_invoice)
                        } else {
                            "File not found: $file".alertDialog(context)
                        }
                    } catch (e: Exception) {
                        e.elog(this?.javaClass?.simpleName ?: "Unknown")
                    }
                }) {
                    Icon(Icons.Default.Share, contentDescription = "", tint = MaterialTheme.colors.onSurface)
                }
            }
        }) {it
            InvoiceDetailContent(vModel)
        }
    }
}
