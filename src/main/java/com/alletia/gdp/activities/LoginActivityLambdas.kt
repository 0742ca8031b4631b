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
    internal var lambda_1: @Composable () -> Unit = composableLambdaInstance(
            -985542384,
            false,
            @Composable {
                GdpToolbar(R.drawable.nav_back, stringResource(R.string.login_lbl_title))
            }
    ) as @Composable () -> Unit

    /**
     * Login form with a fresh LoginModel and fixed labels; padding is ignored.
     */
    @kotlin.jvm.JvmField
    internal var lambda_2: @Composable (PaddingValues) -> Unit =
            @Composable { padding: PaddingValues ->
                LoginContent(LoginModel(), "Correu electrònic",
                        "Contrasenya", "Recordar contrasenya", "ENTREU")
            }

    /**
     * Scaffold that uses the two fields above, so it must stay declared after them to read
     * initialised values.
     */
    @kotlin.jvm.JvmField
    internal var lambda_3: @Composable () -> Unit = composableLambdaInstance(-985542295, false, @Composable {
        Scaffold(topBar = lambda_1, content = lambda_2)
    }
    ) as @Composable () -> Unit

    internal fun getLambda_1() = lambda_1

    internal fun getLambda_2() = lambda_2

    internal fun getLambda_3() = lambda_3
}
