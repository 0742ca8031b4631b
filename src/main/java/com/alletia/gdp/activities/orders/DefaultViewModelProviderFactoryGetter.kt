/*
 * Wraps an activity as a no-argument function that returns the activity's default ViewModel
 * factory, reading the property again on each call.
 */
package com.alletia.gdp.activities.orders

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelProviderFactoryGetter(
    private val viewModelsActivity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = viewModelsActivity.defaultViewModelProviderFactory
}
