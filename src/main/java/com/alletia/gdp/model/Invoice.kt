/*
 * Models one invoice and its lines as JSON-backed data classes, and draws an invoice as a row of
 * the shared history card. The date string is parsed again on each read of invoiceDateObject. Draw
 * passes the invoice id and that date to HistoryRow, whose click starts InvoiceDetailActivity with
 * the id as an extra. Below the header, the row shows the sales id and the total formatted in the
 * invoice's currency.
 */
package com.alletia.gdp.model

import android.content.Intent
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.alletia.gdp.R
import com.alletia.gdp.activities.invoices.InvoiceDetailActivity
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.gdp.objects.KEY_INVOICE_ID
import com.alletia.gdp.objects.getCurrency
import com.alletia.skotlinextensions.toCurrency
import com.alletia.skotlinextensions.toDate
import java.util.Date

/**
 * An invoice as ws_get_profile_invoices sends it. The property names are the JSON keys. Every
 * field has a default, so Gson (previews) and Moshi both accept omitted keys.
 */
data class Invoice(
    var invoiceId: String = "",
    var salesId: String = "",
    var invoiceDate: String = "",
    var packingSlipId: String = "",
    var currencyCode: String = "",
    var salesBalance: Double = 0.0,
    var endDisc: Double = 0.0,
    var cashDisc: Double = 0.0,
    var sumMarkup: Double = 0.0,
    var sumTax: Double = 0.0,
    var invoiceAmount: Double = 0.0,
    var lines: List<InvoiceLine>? = null,
) {

    /**
     * invoiceDate comes as "yyyy-MM-ddTHH:mm:ss"; an unreadable date gives the epoch, so sorting
     * and the latest invoice still work.
     */
    fun getInvoiceDateObject(): Date {
        // The quoted 'T' matches the literal letter that separates the date part from the time
        // part in the sent string.
        return invoiceDate.toDate("yyyy-MM-dd'T'HH:mm:ss") ?: Date(0)
    }

    val invoiceDateObject: Date
        @JvmName("invoiceDateObject") get() = getInvoiceDateObject()

    /**
     * One row of the invoice history: number, date, order and amount. Tapping the row opens the
     * invoice's PDF ("invoiceId").
     */
    @Composable
    fun Draw() {
        // LocalContext can only be read during composition, so the context is captured here for
        // the click lambda that runs later.
        val context = LocalContext.current
        HistoryRow(invoiceId, invoiceDateObject, onClick = {
            context.startActivity(Intent(context, InvoiceDetailActivity::class.java).apply {
                putExtra(KEY_INVOICE_ID, invoiceId)
            })
        }) {
            Text(text = salesId, color = GdpMarineBlue)
            Spacer(modifier = Modifier.height(12.dp))
            // The label comes from resources, and the amount is formatted with the currency that
            // getCurrency returns for currencyCode.
            Text(
                text = "${stringResource(id = R.string.profile_lbl_total)}: ${invoiceAmount.toCurrency(getCurrency(currencyCode))}",
                color = GdpMarineBlue,
                fontWeight = FontWeight.Bold
            )
        }
    }

}

/**
 * One line of an invoice. The server sends these keys capitalised, so the property names are too.
 */
data class InvoiceLine(
    var LineNum: Double = 0.0,
    var Name: String = "",
    var ItemId: String = "",
    var Qty: Double = 0.0,
    var SalesPrice: Double = 0.0,
    var DiscPercent: Double = 0.0,
    var DiscAmount: Double = 0.0,
    var LineAmountInclTax: Double = 0.0,
)
