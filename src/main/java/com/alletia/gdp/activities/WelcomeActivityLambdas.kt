/*
 * Keeps the welcome screen's content, toolbar and preview content as mutable JVM fields, and each
 * getter returns the current value. Both content lambdas fit a Scaffold content slot but discard
 * the padding, so WelcomeContent is laid out without the scaffold's insets.
 */
package com.alletia.gdp.activities

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.alletia.gdp.R
import com.alletia.gdp.composables.GdpToolbar

/**
 * Shared composable lambdas for the welcome screen, created once and reused.
 */
object WelcomeActivityLambdas {
    /**
     * Welcome content ignoring scaffold padding; previewContent has the same body as a separate
     * instance.
     */
    @kotlin.jvm.JvmField
    internal var content: @Composable (PaddingValues) -> Unit =
            @Composable { _: PaddingValues ->
                WelcomeContent()
            }

    /**
     * Wrapped by composableLambdaInstance and cast back to a plain composable function type.
     */
    @kotlin.jvm.JvmField
    internal var toolbar: @Composable () -> Unit = composableLambdaInstance(-985538190, false,
            @Composable {
                // Toolbar with a visible back button and no title.
                GdpToolbar(R.drawable.nav_back)
            }) as @Composable () -> Unit

    @kotlin.jvm.JvmField
    internal var previewContent: @Composable (PaddingValues) -> Unit =
            @Composable { _: PaddingValues ->
                WelcomeContent()
            }

    internal fun getContent() = content

    internal fun getToolbar() = toolbar

    internal fun getPreviewContent() = previewContent
}
