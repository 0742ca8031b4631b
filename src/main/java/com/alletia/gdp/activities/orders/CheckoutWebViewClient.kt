/*
 * Turns page loads in the payment web view into shared Compose state. When the payment's OK or KO
 * page starts loading, it clears the pending payment, raises the close flag and stores the message
 * to show, all in the MutableState holders it is given.
 */
package com.alletia.gdp.activities.orders

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState
import com.alletia.gdp.R
import com.alletia.gdp.datamanager.responses.CheckoutEndResult

class CheckoutWebViewClient(
    private val activity: CompleteOrderActivity,
    private val paymentParameters: MutableState<CheckoutEndResult?>,
    private val closeOnError: MutableState<Boolean>,
    private val error: MutableState<String>
) : WebViewClient() {
    // Reaching the OK or KO url ends the payment and shows the outcome message
    override fun onPageStarted(webView: WebView?, url: String?, facIcon: Bitmap?) {
        // The url != null guard matters because, with no pending payment, urlOK reads as null, and
        // a null url would otherwise match it and end a payment that does not exist.
        if (url != null && url == paymentParameters.value?.urlOK) {
            // Clearing the payment first means a second load of the same url no longer matches
            // either branch.
            paymentParameters.value = null
            closeOnError.value = true
            error.value = activity.getString(R.string.checkout_lbl_titleSuccess)
            return
        }
        if (url != null && url == paymentParameters.value?.urlKO) {
            paymentParameters.value = null
            closeOnError.value = true
            error.value = activity.getString(R.string.defaultErrorMsg)
            return
        }
        // Every other url loads normally.
        super.onPageStarted(webView, url, facIcon)
    }
}
