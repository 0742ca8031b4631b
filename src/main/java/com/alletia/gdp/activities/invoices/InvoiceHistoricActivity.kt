package com.alletia.gdp.activities.invoices

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.objects.GdpInvoiceManager
import com.alletia.skotlinextensions.alertDialog
import com.alletia.skotlinextensions.toString

class InvoiceHistoricActivity : ComponentActivity() {

    private val vModel: InvouceHistoricModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            // The source list is read once per composition lifetime; later changes to
            // GdpInvoiceManager.invoices are not picked up here unless it is itself observable
            // state.
            val list = remember {GdpInvoiceManager.invoices}
            val invoices = vModel.invoices

            // Only the invoices of the selected year are shown
            invoices.clear()
            // Because this runs inside setContent, it re-runs whenever currentYear changes and
            // rebuilds the list from scratch.
            invoices.addAll(
                list.filter {
                    // Years are compared as four-digit strings, so currentYear must hold the same
                    // "yyyy" form, for example "2023".
                    it.invoiceDateObject.toString("yyyy") == vModel.currentYear
                }
            )

            GarciaDePouTheme {
                // A surface container using the 'background' color from the theme
                Surface(color = MaterialTheme.colors.background) {
                    InvouceHistoricScreen()
                }
            }

            // The dialog is not cancelable, so the flag is cleared only through its callback.
            if (vModel.isError) {
                vModel.errorMessage.alertDialog(
                    context = this@InvoiceHistoricActivity,
                    cancelable = false
                ) {
                    // Both fields are reset so the next recomposition does not show the dialog
                    // again.
                    vModel.isError = false
                    vModel.errorMessage = ""
                }
            }
        }
    }

    @Composable
    fun InvouceHistoricScreen() {
        Scaffold(
            topBar = {
                GdpToolbar(
                    navigationResource = R.drawable.nav_back,
                    title = stringResource(R.string.orderHistory_titleInvoice),
                    onNavigationClick = { onBackPressed() }) { }
            }
        ) {
            InvouceHistoricContent(vModel)
        }
    }
}
