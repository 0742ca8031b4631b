/*
 * Keeps a deduplicated list of orders and mirrors it into Compose observable state held in the
 * companion object. A load runs clearOrders, then one or more addOrders batches, then onComplete,
 * which stamps lastUpdate, recomputes latestOrder and lowers isLoading. updateOrder swaps an order
 * by salesId in the private list only, so the observable list shows the change after the next
 * addOrders.
 */
package com.alletia.gdp.objects

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.alletia.gdp.model.Order
import com.alletia.skotlinextensions.elog

class GdpOrdersManager {
    private val innerOrders: MutableList<Order> = mutableListOf<Order>()

    companion object {
        val ordersManager: GdpOrdersManager by lazy { GdpOrdersManager() }

        // The literal 0 is typed as Long by the declared MutableState<Long>.
        val lastUpdate: MutableState<Long> = mutableStateOf(0)

        val latestOrder: MutableState<Order?> by lazy { mutableStateOf(ordersManager.getLatestOrder()) }

        val orders = mutableStateListOf<Order>()
        var isLoading by mutableStateOf(false)

        fun getNumOrders(): Int = ordersManager.innerOrders.size
    }

    fun clearOrders() {
        isLoading = true
        innerOrders.clear()
        orders.clear()
    }

    fun addOrders(newOrders: List<Order>) {
        for (order in newOrders) {
            // Duplicates are judged by Order equality, not by salesId alone.
            if (innerOrders.contains(order) == false) {
                innerOrders.add(order)
            }
        }

        orders.clear()
        orders.addAll(innerOrders)
    }

    fun onComplete() {
        lastUpdate.value = System.currentTimeMillis()
        try {
            latestOrder.value = getLatestOrder()
        } catch(e: Exception) {
            elog(e, this.javaClass.simpleName ?: "Unknown")
        }
        isLoading = false
    }

    fun getLatestOrder(): Order? {
        // Gives null when no orders are held; among equal timestamps the earliest added wins.
        return innerOrders.maxByOrNull { o -> o.getCreatedDateTimeObject() }
    }

    fun getOrder(orderId: String): Order? {
        return innerOrders.firstOrNull { order -> order.salesId == orderId }
    }

    fun updateOrder(order: Order) {
        // The replacement goes to the end of the list, so a replaced order moves from its old
        // position to last.
        val currentOder = getOrder(order.salesId)
        if (currentOder != null) {
            innerOrders.remove(currentOder)
        }

        innerOrders.add(order)
    }
}
