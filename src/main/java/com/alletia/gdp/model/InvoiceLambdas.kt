/*
 * Holds a composable lambda that parses a JSON array of two sample invoices with Gson and draws
 * each one as a history row inside a Column, for previews. A parse error is logged and leaves
 * nothing drawn. The internal getter returns the stored lambda.
 */
package com.alletia.gdp.model

import android.text.TextUtils
import android.util.Log
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

// Sample invoices drawn in the preview.
object InvoiceLambdas {
    /**
     * In the sample, invoiceAmount is salesBalance + sumMarkup + sumTax, 9.6 + 4.95 + 3.06 =
     * 17.61. Its single line is 6 × 2.0 = 12 less 20 %, giving 9.6. The first invoice repeats
     * these figures with every sign negated.
     */
    @JvmField
    var sampleInvoices: @Composable () -> Unit = {
        val json = "[{\"invoiceId\":\"AF00049400\",\"salesId\":\"V1303630\",\"invoiceDate\":\"2021-01-14T00:00:00\",\"packingSlipId\":\"\",\"currencyCode\":\"EUR\",\"salesBalance\":-9.6,\"endDisc\":0.0,\"cashDisc\":0.0,\"sumMarkup\":-4.95,\"sumTax\":-3.06,\"invoiceAmount\":-17.61,\"lines\":[{\"LineNum\":1.0,\"Name\":\"COLGANTE METALIZADO  52 CM SURTIDO (1 UNID.)\",\"ItemId\":\"825.01\",\"Qty\":-6.0,\"SalesPrice\":2.0,\"DiscPercent\":20.0,\"DiscAmount\":0.0,\"LineAmountInclTax\":-9.6}]},{\"invoiceId\":\"F01063207\",\"salesId\":\"V1303630\",\"invoiceDate\":\"2021-01-14T00:00:00\",\"packingSlipId\":\"\",\"currencyCode\":\"EUR\",\"salesBalance\":9.6,\"endDisc\":0.0,\"cashDisc\":0.0,\"sumMarkup\":4.95,\"sumTax\":3.06,\"invoiceAmount\":17.61,\"lines\":[{\"LineNum\":1.0,\"Name\":\"COLGANTE METALIZADO  52 CM SURTIDO (1 UNID.)\",\"ItemId\":\"825.01\",\"Qty\":6.0,\"SalesPrice\":2.0,\"DiscPercent\":20.0,\"DiscAmount\":0.0,\"LineAmountInclTax\":9.6}]}]"
        val invoices: List<Invoice>? = if (!TextUtils.isEmpty(json)) {
            try {
                // The list type is passed through TypeToken so Gson builds Invoice objects rather
                // than untyped maps.
                Gson().fromJson<List<Invoice>>(json, object : TypeToken<List<Invoice>>() {}.type)
            } catch (e: Exception) {
                Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                null
            }
        } else {
            null
        }
        Column {
            // A parse failure leaves invoices null, and the Column is then drawn empty.
            if (invoices != null) {
                // Invoices are drawn in array order; both share salesId and date, so only the
                // invoice number tells the two rows apart.
                for (invoice in invoices) {
                    invoice.Draw()
                }
            }
        }
    }

    internal fun getSampleInvoices() = sampleInvoices
}
