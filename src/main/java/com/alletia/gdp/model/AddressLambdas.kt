/*
 * Holds two composable lambdas that draw fixed sample addresses for previews: a single address,
 * and a column of two. The internal getters return the stored lambdas themselves, not what they
 * draw.
 */
package com.alletia.gdp.model

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable

// Sample addresses drawn in the previews.
object AddressLambdas {
    /**
     * Built once as a field, so the same lambda instance is reused on every read.
     */
    @JvmField
    var sampleAddress: @Composable () -> Unit = {
        Address(2L, "Marta Roca Pons", false, false, "Street", "ZipCode", "City", "County ID", "County",
            "Country region ID")
            .DrawAddress()
    }

    @JvmField
    var sampleDeliveryAndInvoiceAddresses: @Composable () -> Unit = {
        Column {
            // Both rows pass true to DrawAddress and differ only in which of the two Boolean
            // constructor flags is set, so each flag's effect shows on its own.
            Address(2L, "Marta Roca Pons", false, true, "Street", "ZipCode", "City", "County ID", "County",
                "Country region ID")
                .DrawAddress(true)
            Address(2L, "Marta Roca Pons", true, false, "Street", "ZipCode", "City", "County ID", "County",
                "Country region ID")
                .DrawAddress(true)
        }
    }

    internal fun getSampleAddress() = sampleAddress

    internal fun getSampleDeliveryAndInvoiceAddresses() = sampleDeliveryAndInvoiceAddresses
}
