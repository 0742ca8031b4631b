/*
 * Provides the password recovery screen's empty actions slot, toolbar and sample form as mutable
 * JVM fields with getters. The toolbar passes the empty slot to GdpToolbar explicitly. The sample
 * content fills RecoverPasswordContent with a fixed title, hint, field label and button text.
 */
package com.alletia.gdp.activities

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.alletia.gdp.R
import com.alletia.gdp.composables.GdpToolbar

/**
 * Shared composable lambdas for the password recovery screen, created once and reused.
 */
object RecoverPasswordActivityLambdas {
    /**
     * Empty actions slot, so the toolbar shows no action buttons.
     */
    @kotlin.jvm.JvmField
    internal var emptyToolbarActions: @Composable RowScope.() -> Unit =
            @Composable {
            }

    /**
     * Depends on emptyToolbarActions, declared above it, so its value is set before this runs.
     */
    @kotlin.jvm.JvmField
    internal var toolbar: @Composable () -> Unit = composableLambdaInstance(
            -985537488,
            false,
            @Composable {
                // The actions field is read each time the toolbar composes, so reassigning
                // emptyToolbarActions changes which buttons appear.
                GdpToolbar(R.drawable.nav_back, "Recuperar contraseña",
                        actions = emptyToolbarActions)
            }
    ) as @Composable () -> Unit

    /**
     * Recovery form with fixed text and a submit callback that does nothing; padding is ignored.
     */
    @kotlin.jvm.JvmField
    internal var sampleContent: @Composable (PaddingValues) -> Unit =
            @Composable { padding: PaddingValues ->
                RecoverPasswordContent("Recuperación de contraseña",
                        "Introduce tu correo electrónico o código de cliente",
                        "Correo electrónico o código de cliente", "RECUPERAR", {})
            }

    /**
     * Each getter returns whatever its field holds at the moment of the call.
     */
    internal fun getEmptyToolbarActions() = emptyToolbarActions

    internal fun getToolbar() = toolbar

    internal fun getSampleContent() = sampleContent
}
