/*
 * Keeps a deduplicated list of invoices and mirrors it into Compose observable state held in the
 * companion object. A load begins with clearInvoices, which raises isLoading and empties both
 * lists. Each addInvoices batch appends unseen invoices and rebuilds the observable list.
 * onComplete then stamps lastUpdate, recomputes latestInvoice and lowers isLoading.
 */
package com.alletia.gdp.objects

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.alletia.gdp.model.Invoice
import com.alletia.skotlinextensions.elog

class GdpInvoiceManager {
    private val innerInvoices: MutableList<Invoice> = mutableListOf<Invoice>()

    companion object {
        val invoicesManager: GdpInvoiceManager by lazy { GdpInvoiceManager() }

        val lastUpdate: MutableState<Long> = mutableStateOf(0L)

        // Built on first access from the manager's list at that moment, so it can hold null until
        // onComplete assigns it.
        val latestInvoice: MutableState<Invoice?> by lazy { mutableStateOf(invoicesManager.getLatestInvoice()) }

        val invoices = mutableStateListOf<Invoice>()
        var isLoading by mutableStateOf(false)

        fun getNumInvoices(): Int = invoicesManager.innerInvoices.size
    }

    fun clearInvoices() {
        isLoading = true
        innerInvoices.clear()
        invoices.clear()
    }

    fun addInvoices(newInvoices: List<Invoice>) {
        for(invoice in newInvoices) {
            // Duplicates are judged by Invoice equality; an empty batch still rebuilds the
            // observable list below.
            if(innerInvoices.contains(invoice) == false) {
                innerInvoices.add(invoice)
            }
        }

        // Refilling from innerInvoices keeps the observable list in the same order as the private
        // one.
        invoices.clear()
        invoices.addAll(innerInvoices)
    }

    fun onComplete() {
        lastUpdate.value = System.currentTimeMillis()
        try {
            latestInvoice.value = getLatestInvoice()
        } catch(e: Exception) {
            elog(e, this.javaClass.simpleName ?: "Unknown")
        }
        isLoading = false
    }

    fun getLatestInvoice(): Invoice? {
        // Gives null when no invoices are held; among equal dates the earliest added wins.
        return innerInvoices.maxByOrNull { o -> o.getInvoiceDateObject() }
    }

    fun getInvoice(invoiceId: String): Invoice? {
        return innerInvoices.firstOrNull { invoice -> invoice.invoiceId == invoiceId }
    }
}
