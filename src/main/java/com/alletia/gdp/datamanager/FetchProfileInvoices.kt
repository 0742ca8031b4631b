package com.alletia.gdp.datamanager

import com.alletia.gdp.objects.GdpInvoiceManager
import com.alletia.skotlinextensions.dlog
import com.alletia.skotlinextensions.main
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Will download in the background all pages with the invoices from the logged in profile.
 *
 * @param year year
 * @param showLines passed on to every page request.
 * @param onReady will be called when the pages will be downloaded and the invoices will be loaded.
 */
suspend fun Datamanager.Companion.getProfileInvoices(scope: CoroutineScope, year: Int, showLines: Int, onReady: (Boolean) -> Unit) {
  // Check if the Invoice Manager is busy
  while (GdpInvoiceManager.isLoading) {
    // Polls every 500 ms until the shared manager is free, so two fetches never fill it at the
    // same time.
    scope.dlog("InvoiceManager is already working somewhere else, waiting.")
    delay(500)
  }

  // Clear the invoice manager
  GdpInvoiceManager.invoicesManager.clearInvoices()

  // Start the flow of downloading the pages
  var complete = false
  // The total count is taken from the first page only and later pages never change it.
  var invoiceCount: Int? = null
  var ok = true
  var page = 1
  while (!complete) {
    // Each call returns a pair of the total invoice count and that page's list, which is null on
    // failure.
    val syncResp = syncGetProfileInvoices(year, showLines, page)
    val completeInvoiceList = syncResp.second
    if (invoiceCount == null) invoiceCount = syncResp.first

    // If it has items...
    if (completeInvoiceList != null && !completeInvoiceList.isEmpty()) {
      scope.dlog("InvoiceManager: Added ${completeInvoiceList.size} results from page $page")

      // Add some invoices to the manager
      GdpInvoiceManager.invoicesManager.addInvoices(completeInvoiceList)

      // Check if asigned invoices count reached the total count
      if (invoiceCount != null && GdpInvoiceManager.getNumInvoices() >= invoiceCount) {
        // Stops as soon as the manager holds at least the reported total, even if more pages
        // exist.
        complete = true
        ok = true
      }

      // Increase page
      page += completeInvoiceList.size
    }
    else {
      scope.dlog("InvoiceManager: Completed after page $page")
      complete = true
      // An empty page ends the flow successfully; a null list marks it as failed.
      ok = completeInvoiceList != null
    }
  }

  // Complete it on the main thread, where the screens compose (a loading flag cleared from this
  // thread while a screen first composed could be missed, leaving its spinner up), then tell the
  // caller that we are all done
  scope.main { GdpInvoiceManager.invoicesManager.onComplete(); onReady(ok) }
}
