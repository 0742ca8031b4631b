/*
 * Holds the login screen's toolbar, a sample form and a sample screen that combines them, each in
 * a mutable JVM field with a matching getter. sampleScreen passes the toolbar and form lambdas
 * into Scaffold's topBar and content slots, so the sample shows the same pieces the other fields
 * expose.
 */
package com.alletia.gdp.activities

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import com.alletia.gdp.R
import com.alletia.gdp.composables.GdpToolbar

/**
 * Shared composable lambdas for the login screen, created once and reused.
 */
object LoginActivityLambdas {
    /**
     * Title comes from a string resource, so it follows the device locale.
     */
    @kotlin.jvm.JvmField
    internal var toolbar: @Composable () -> Unit = composableLambdaInstance(
            -985542384,
            false,
            @Composable {
                // stringResource is composable, so the title lookup has to run inside this lambda
                // at composition time and cannot sit in the field initialiser.
                GdpToolbar(R.drawable.nav_back, stringResource(R.string.login_lbl_title))
            }
    ) as @Composable () -> Unit

    /**
     * Login form with a fresh LoginModel and fixed labels; padding is ignored.
     */
    @kotlin.jvm.JvmField
    internal var sampleContent: @Composable (PaddingValues) -> Unit =
            @Composable { padding: PaddingValues ->
                LoginContent(LoginModel(), "Correu electrònic",
                        "Contrasenya", "Recordar contrasenya", "ENTREU")
            }

    /**
     * Scaffold that uses the two fields above, so it must stay declared after them to read
     * initialised values.
     */
    @kotlin.jvm.JvmField
    internal var sampleScreen: @Composable () -> Unit = composableLambdaInstance(-985542295, false, @Composable {
        // Reads toolbar and sampleContent each time this lambda runs, so a later reassignment of
        // either field shows up in the screen.
        Scaffold(topBar = toolbar, content = sampleContent)
    }
    ) as @Composable () -> Unit

    internal fun getToolbar() = toolbar

    internal fun getSampleContent() = sampleContent

    internal fun getSampleScreen() = sampleScreen
}
