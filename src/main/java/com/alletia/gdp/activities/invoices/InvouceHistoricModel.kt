/*
 * Holds the invoice screen's state as Compose snapshot state, so any composable that reads it
 * recomposes when it changes.
 */
package com.alletia.gdp.activities.invoices

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.alletia.gdp.model.Invoice
import java.util.Calendar

class InvouceHistoricModel: ViewModel() {

    val invoices = mutableStateListOf<Invoice>()
    var isError by mutableStateOf(false)
    var errorMessage by mutableStateOf("")
    val swipeState = SwipeRefreshState(false)

    /**
     * Defaults to the calendar year at the moment the model is created.
     */
    var currentYear by mutableStateOf(Calendar.getInstance().get(Calendar.YEAR).toString())
}
