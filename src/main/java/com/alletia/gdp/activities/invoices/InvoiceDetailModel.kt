/*
 * Holds three Compose state properties in a ViewModel, so screens that read them recompose when
 * they change.
 */
package com.alletia.gdp.activities.invoices

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

class InvoiceDetailModel : ViewModel() {

    var error: String by mutableStateOf("")
    var isLoading: Boolean by mutableStateOf(false)
    /**
     * Stays null until a caller assigns bytes.
     */
    var bytes: ByteArray? by mutableStateOf(null)

}
