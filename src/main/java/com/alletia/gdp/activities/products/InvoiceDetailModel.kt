/*
 * Holds screen state that Compose can observe, kept in a ViewModel: an error text, a loading flag
 * and optional byte content.
 */
package com.alletia.gdp.activities.products

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

internal class InvoiceDetailModel: ViewModel() {

    var error: String by mutableStateOf("")
    var isLoading by mutableStateOf(false)
    /**
     * Starts null, and each assignment makes composables that read it recompose.
     */
    var bytes by mutableStateOf<ByteArray?>(null)
}
