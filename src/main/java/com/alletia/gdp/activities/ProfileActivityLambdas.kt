/*
 * Groups the profile screen's composable pieces: two logout icon lambdas, a loading overlay, a
 * toolbar action that wraps one of the icons, and a sample screen. The sample screen builds a
 * ProfileModel and a Profile from literals. It then parses a fixed order JSON with Gson into
 * model.latestOrder and lays out the toolbar, with sampleLogoutButton as its actions, above
 * ProfileContent. All of this runs inside the composable body and nothing is remembered, so every
 * recomposition makes a new model and profile and parses the JSON again. Every field is mutable,
 * and its getter returns the current value.
 */
package com.alletia.gdp.activities

import android.text.TextUtils
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.R
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.model.Address
import com.alletia.gdp.model.Order
import com.alletia.gdp.model.Profile
import com.alletia.scomposecomponents.components.Shadow
import java.lang.reflect.Type

/**
 * Shared composable lambdas for the profile screen, created once and reused.
 */
object ProfileActivityLambdas {
    @kotlin.jvm.JvmField
    internal var logoutIcon: @Composable () -> Unit = composableLambdaInstance(
            -985536573,
            false,
            @Composable {
                // The content description is a fixed English literal, not a resource, so it is not
                // translated with the app's strings.
                Image(painterResource(id = R.drawable.nav_logout), "Logout")
            }
    ) as @Composable () -> Unit

    /**
     * Loading state: a translucent white shadow filling the space, with the loading animation
     * emitted after it.
     */
    @kotlin.jvm.JvmField
    internal var loadingOverlay: @Composable AnimatedVisibilityScope.() -> Unit =
            @Composable {
                // Shadow and the animation are emitted one after the other without a container of
                // their own. How they are placed relative to each other depends on the layout that
                // invokes this lambda.
                Shadow(
                        modifier = Modifier.fillMaxSize(),
                        color = Color(
                                0x88FFFFFF))
                GdpLoadingAnimation()
            }

    /**
     * Same logout icon as logoutIcon, used as IconButton content in sampleLogoutButton.
     */
    @kotlin.jvm.JvmField
    internal var logoutButtonIcon: @Composable () -> Unit = composableLambdaInstance(
            -985543869,
            false,
            @Composable {
                // This is a separate instance with the same body as logoutIcon, so reassigning one
                // field leaves the other unchanged.
                Image(painterResource(id = R.drawable.nav_logout), "Logout")
            }
    ) as @Composable () -> Unit

    /**
     * Toolbar action whose click does nothing; it must be declared after logoutButtonIcon, which it reads.
     */
    @kotlin.jvm.JvmField
    internal var sampleLogoutButton: @Composable RowScope.() -> Unit =
            @Composable {
                // IconButton supplies the clickable area and press indication. The empty onClick
                // means a press changes nothing.
                IconButton(onClick = {}, content = logoutButtonIcon)
            }

    /**
     * Builds a sample profile and order, then renders the profile screen with them.
     */
    @kotlin.jvm.JvmField
    internal var sampleScreen: @Composable () -> Unit = composableLambdaInstance(
            -985545932,
            false,
            @Composable {
                // A new ProfileModel with its default values. Only latestOrder is set on it below.
                val model = ProfileModel()
                // Single address list; the trailing argument is a two-letter code.
                val profile =
                        Profile(1, "Demo Company", "test", "555666777", "segment",
                                listOf(Address(2, "Jane Doe Smith", false, false,
                                        "Street", "ZipCode", "City", "County ID",
                                        "County", "Country region ID")), "ES")
                // Contact fields are set after construction because the constructor does not take
                // them.
                profile.email = "jane@mail.example"
                profile.firstName = "Jane"
                profile.lastName = "Doe Smith"
                profile.mail = "jane@mail.example"
                profile.phone = "600000000"
                // Sample order JSON with totals 20.0 + 2.95 + 4.82 = 27.77, matching
                // confirmAmount.
                val json =
                        "{\"salesId\":\"V1356234\",\"quantity\":1,\"salesOriginId\":\"WEB\",\"createdDateTime\":\"2021-05-14T14:39:14\",\"currencyCode\":\"EUR\",\"languageId\":\"ES\",\"salesName\":\"Test\",\"invoicingAddress\":\"\",\"paymMode\":\"Pago con Targeta\\nTarjeta de credito\\n\",\"deliveryName\":\"test\",\"deliveryAddress\":\"Test\\n28034 MADRID\\nEspaña\",\"salesCarrier\":\"DHL - GUIPUZCOANA\",\"salesStatus\":3,\"salesStatusTxt\":\"Facturado\",\"orderComments\":\"\",\"orderStatus\":\"Enviado\",\"urlTracking\":\"https://clientesparcel.dhl.es/LiveTracking/ModificarE nvio/1726725010\",\"sumLineDisc\":0.0,\"salesBalance\":20.0,\"endDisc\":0.0,\"sumMarkup\":2.95,\"sumTax\":4.82,\"confirmAmount\":27.77,\"markupLines\":[{\"title\":\"PORTES\",\"amount\":2.95}]}"
                // Declared before the try block so the assignment to the model after the block can
                // still read it.
                var order: Order? = null
                // The string is a literal and never empty, so the parse always runs.
                if (!TextUtils.isEmpty(json)) {
                    // Catching Exception also covers Gson's JsonSyntaxException for malformed
                    // text, because it is a runtime exception.
                    try {
                        // TypeToken captures the target type for Gson's reflective parsing.
                        val orderType: Type = object : TypeToken<Order>() {}.type
                        // fromJson fills the matching Order fields from the JSON keys and skips
                        // keys that have no field, so the extra tracking and comment entries cause
                        // no failure.
                        order = Gson().fromJson(json, orderType)
                    } catch (e: Exception) {
                        // Parse failure is logged and order stays null, so the screen renders
                        // without a latest order.
                        Log.e("ObjectExtensions", "Error: " + e.localizedMessage, e)
                    }
                }
                // Set before the layout is composed, so ProfileContent receives the model with its
                // order already in place, or null if parsing failed.
                model.latestOrder = order
                // Toolbar stacked above scrollable profile content, aligned top-start.
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
                        content = {
                            GdpToolbar(R.drawable.nav_back, "Perfil de usuario", actions = sampleLogoutButton)
                            ProfileContent(model, profile, rememberScrollState())
                        })
            }
    ) as @Composable () -> Unit

    /**
     * Returns the current logoutIcon value. The getters below follow the same pattern for their
     * fields.
     */
    internal fun getLogoutIcon() = logoutIcon

    internal fun getLoadingOverlay() = loadingOverlay

    internal fun getLogoutButtonIcon() = logoutButtonIcon

    internal fun getSampleLogoutButton() = sampleLogoutButton

    internal fun getSampleScreen() = sampleScreen
}
