/*
 * Wraps an activity as a no-argument function that returns its ViewModelStore, reading it again on
 * every call.
 */
package com.alletia.gdp.activities.orders

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreGetter(
    private val viewModelsActivity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = viewModelsActivity.viewModelStore
}
