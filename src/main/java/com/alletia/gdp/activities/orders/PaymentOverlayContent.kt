/*
 * Draws the content of the checkout overlay and picks one of two layouts by urlToPay, which is
 * fixed when the instance is built. With a URL, an opaque white column holds a close icon button
 * above a web view, and a CheckoutWebViewClient is handed the activity's paymentParameters,
 * closeOnError and error states. Without a URL, a Shadow fills the box and a centred success
 * dialog shows salesId, and its button ends the order through CompleteOrderSuccessAction. Every
 * time invoke composes, it creates a new client and new action objects, because none of them is
 * remembered.
 */
package com.alletia.gdp.activities.orders

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.alletia.gdp.R
import com.alletia.gdp.composables.GdpDialog
import com.alletia.gdp.datamanager.responses.CheckoutEndResult
import com.alletia.scomposecomponents.components.SWebView
import com.alletia.scomposecomponents.components.Shadow

/**
 * Composable content for the order completion screen. A non-null urlToPay shows the payment web
 * view, and a null one shows the success dialog with salesId.
 */
internal class PaymentOverlayContent(
    private val urlToPay: String?,
    private val activity: CompleteOrderActivity,
    private val paymentParameters: MutableState<CheckoutEndResult?>,
    private val closeOnError: MutableState<Boolean>,
    private val error: MutableState<String>,
    private val salesId: String?,
) {
    /**
     * The AnimatedVisibilityScope arrives as a plain parameter rather than a receiver, so the root
     * content calls the instance with this. The body never reads scope, so enter and exit
     * animations are left entirely to the caller.
     */
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Only the constructor's urlToPay picks the branch. The URL actually loaded comes from
        // paymentParameters, so the page can stay blank while the branch is already shown.
        if (urlToPay != null) {
            // The column fills the overlay and paints it white, so the order screen underneath
            // does not show through while the page is still about:blank. The close button is
            // measured first, and the web view takes the remaining height.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.White)
            ) {
                // Both the close button and the success dialog complete the order through the view
                // model, which refreshes the cart token and closes the checkout.
                IconButton(
                    onClick = CompleteOrderAction(activity),
                    content = {
                        Icon(
                            imageVector = Icons.Default.Close,
                            contentDescription = null
                        )
                    }
                )
                // The client receives the same MutableState objects, so results and errors it
                // writes are seen by the activity that owns them.
                val webViewClient = CheckoutWebViewClient(
                    activity,
                    paymentParameters,
                    closeOnError,
                    error
                )
                // Blank page until the checkout result provides a payment URL
                val webUrl = paymentParameters.value?.urlToPay ?: "about:blank"

                // webUrl is read from state during composition, so a later change to
                // paymentParameters recomposes and passes the new URL.
                SWebView(
                    modifier = Modifier.fillMaxSize(),
                    url = webUrl,
                    webViewClient = webViewClient
                )
            }
        } else {
            // No payment URL: show the success dialog for the order
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Shadow fills the whole box beneath the dialog. Drawing order puts it behind
                // GdpDialog.
                Shadow(Modifier.fillMaxSize())
                // The title and button text come from string resources through the activity, and
                // the message resource receives salesId as its format argument. The 16 dp
                // horizontal padding keeps the full-width dialog off the screen edges, and a new
                // CompleteOrderSuccessAction is created on each composition.
                GdpDialog(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    title = activity.getString(R.string.checkout_lbl_titleSuccess),
                    message = activity.getString(R.string.checkout_lbl_msgSuccess, salesId),
                    topIcon = R.drawable.popup_correct,
                    buttonText = activity.getString(R.string.checkout_btn_success),
                    buttonAction = CompleteOrderSuccessAction(activity)
                )
            }
        }
    }
}
