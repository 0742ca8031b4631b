/*
 * Holds the registration screen's toolbar and sample form in mutable JVM fields with getters. The
 * sample builds a new RegisterModel on every composition, sets its loading flag and country, and
 * then passes the model to RegisterContent.
 */
package com.alletia.gdp.activities

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.alletia.gdp.R
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.model.Country

/**
 * Shared composable lambdas for the registration screen, created once and reused.
 */
object RegisterActivityLambdas {
    @kotlin.jvm.JvmField
    internal var toolbar: @Composable () -> Unit = composableLambdaInstance(-985541396, false,
            @Composable {
                // Toolbar with a visible back button and no title.
                GdpToolbar(R.drawable.nav_back)
            }) as @Composable () -> Unit

    @kotlin.jvm.JvmField
    internal var sampleContent: @Composable (PaddingValues) -> Unit =
            @Composable { padding: PaddingValues ->
                val model = RegisterModel()
                // Renders the form in its loading state with a preselected country.
                model.isLoading = true
                // Assigned before RegisterContent runs, so the form reads the preselected country
                // on its first composition.
                model.country = Country(1, "es", "España", "es")
                RegisterContent(model)
            }

    internal fun getToolbar() = toolbar

    internal fun getSampleContent() = sampleContent
}
