package com.alletia.gdp.datamanager

import com.alletia.gdp.objects.GdpOrdersManager
import com.alletia.skotlinextensions.dlog
import com.alletia.skotlinextensions.main
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * This may take a while...
 */
internal suspend fun CoroutineScope.getProfileOrders(year: Int, onReady: (success: Boolean) -> Unit) {
  // Polls every 500 ms until another load finishes, since both would clear and fill the same
  // manager.
  while (GdpOrdersManager.isLoading) {
    dlog("OrdersManager is already working somewhere else, waiting.")
    delay(500)
  }

  var result = true
  var numResults: Int? = null
  var done = false
  val ordersManager = GdpOrdersManager.ordersManager
  ordersManager.clearOrders()

  // Index of the first item to request; it advances by page size, not by one.
  var i = 1
  while (!done) {
    val rPair = Datamanager.syncGetProfileOrders(year, i)
    rPair.second?.let {
      if (numResults == null) numResults = rPair.first
    }
    rPair.second?.let {
      if (it.isNotEmpty()) {
        dlog("OrdersManager: Added ${it.size} results from page $i")
        ordersManager.addOrders(it)

        // If we obtained all prior results
        if (numResults != null && GdpOrdersManager.getNumOrders() >= numResults!!) {
          done = true
        } else {
          i += it.size
        }
      }
      else {
        done = true
        dlog("OrdersManager: Completed after page $i")
      }
    } ?: run {
      dlog("OrdersManager: Completed after page $i")
      // A null page is a failed request: loading stops and reports failure, keeping the orders
      // gathered so far.
      result = false
      done = true
    }
  }

  // Refresh the latest order
  ordersManager.getLatestOrder()?.let { latest ->
    val rOrder = Datamanager.syncGetProfileOrder(latest.salesId)
    rOrder?.let {
      ordersManager.updateOrder(rOrder)
    }
  }

  // Completed on the main thread, where the screens compose: the loading flag cleared from this
  // thread while a screen first composed could be missed, leaving its spinner up.
  main { ordersManager.onComplete(); onReady(result) }
}
