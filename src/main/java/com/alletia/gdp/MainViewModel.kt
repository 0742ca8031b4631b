/*
 * Holds the main screen's Compose-observable state: home categories, the full category list, a
 * visibility toggle, and scan and refresh flags. refreshData sets the refreshing flag and requests
 * home categories. Only from inside that callback does it request the full list, and the flag
 * clears when that second call answers. For a logged-in user, the cart token, orders and invoices
 * are also requested, separately from the category callbacks.
 */
package com.alletia.gdp

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Category
import com.alletia.gdp.objects.GdpPreferences

class MainViewModel : ViewModel() {

    var homeCategories: List<Category> by mutableStateOf(emptyList())
    var categories: List<Category> by mutableStateOf(emptyList())
    var categoriesVisible by mutableStateOf(false)
    /**
     * Held as a MutableState rather than delegated, so callers go through .value.
     */
    var isScanning = mutableStateOf(false)
    var scanSuccessful by mutableStateOf(false)
    val isRefreshing = mutableStateOf(false)


    fun toggleCategories() {
        categoriesVisible = !categoriesVisible
    }

    fun refreshData() {
        isRefreshing.value = true
        Datamanager.getHomeCategories { success, error, categories ->
            if (success) {
                this.homeCategories = categories

            } else {
                Log.e("MainActivity", "Error getting categories: $error")
            }
            // Nested so the full list is requested after the home result, on success or failure
            // alike.
            Datamanager.getCategories { success, error, categories ->
                isRefreshing.value = false
                if (success) {
                    // The sort key is appImageName when it is non-null, otherwise name. For
                    // example, a category with no appImageName and the name "B" sorts before one
                    // keyed "C".
                    this.categories = categories.sortedBy {
                        it.appImageName ?: it.name
                    }
                } else {
                    Log.e("MainActivity", "Error getting categories: $error")
                }
            }
        }
        if (GdpPreferences.isLoggedIn()) {
            Datamanager.getLatestOpenedCartToken()
            Datamanager.getProfileOrders()
            Datamanager.getProfileInvoices()
        }
    }

    fun getData() {
        isRefreshing.value = true
    }

}
