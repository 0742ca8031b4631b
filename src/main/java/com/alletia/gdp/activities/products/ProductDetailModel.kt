/*
 * Holds the Compose-observable state for a single product's detail screen and drives it through
 * three calls. init loads the product by id through Datamanager and, on failure, shows a dialog
 * whose action clears isOpened. addProduct sends the loaded product's id to the cart only for
 * logged-in users, reporting progress through isAdding and the result through isAdded or error.
 * shareProduct builds a plain-text message from the loaded product and hands it to a system
 * chooser. init should run before the other two, since both read product, which starts null.
 */
package com.alletia.gdp.activities.products

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import com.alletia.gdp.R
import com.alletia.gdp.activities.WelcomeActivity
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Product
import com.alletia.gdp.objects.GdpAlertDialog
import com.alletia.gdp.objects.GdpPreferences
import com.alletia.skotlinextensions.elog

class ProductDetailModel : ViewModel() {

    /**
     * product stays null until a successful init callback assigns it, and every reader of the
     * delegated property recomposes when it changes.
     */
    private val productState = mutableStateOf<Product?>(null)
    var product by productState
    private val openedImageCarouselState = mutableStateOf(false)
    var openedImageCarousel by openedImageCarouselState
    /**
     * Starts true and is set false only by the action of the failure dialog in init.
     */
    private val isOpenedState = mutableStateOf(true)
    var isOpened by isOpenedState
    var isAdding = mutableStateOf(false)
    var isAdded = mutableStateOf(false)
    private val errorState = mutableStateOf("")
    var error by errorState
    val isShowingOutOfStock = mutableStateOf(false)
    private val outOfStockProductState = mutableStateOf<Product?>(null)
    var outOfStockProduct by outOfStockProductState
    var openedImageCarouselIndex = mutableStateOf(0)

    fun init(context: Context, productId: String?) {
        // A null productId is still looked up, sent as an empty string.
        Datamanager.getProductById(productId ?: "") { status, message, product ->
            if (status && product != null) {
                this.product = product
            } else {
                // A false status or a null product both end here and show Datamanager's message in
                // a dialog.
                val dialog = GdpAlertDialog(
                    message = message,
                    action = {
                        isOpened = false
                    },
                )
                dialog.show(context)
            }
        }
    }

    fun addProduct(context: Context, amount: Int) {
        // Without a login no cart request is made, and WelcomeActivity is started instead.
        if (GdpPreferences.isLoggedIn()) {
            isAdding.value = true
            // isAdding is cleared first in the callback for both outcomes, so a failed add does
            // not leave the screen in the adding state.
            Datamanager.addProductToCart(product?.itemId ?: "", amount) { status, message ->
                isAdding.value = false
                if (status) {
                    isAdded.value = true
                } else {
                    error = message
                }
            }
        } else {
            context.startActivity(Intent(context, WelcomeActivity::class.java), null)
        }
    }

    /**
     * Returns Unit when the chooser starts, or null after logging the exception under the
     * activity's simple class name when startActivity throws.
     */
    fun shareProduct(activity: Activity): Unit? {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"

        val body = buildString {
            appendLine(product?.itemName)
            appendLine()
            // The link combines the forced language with the product's item id.
            appendLine("https://www.store.example/${GdpPreferences.forcedLang}/#/dfclassic/query=${product?.itemId}&query_name=match_and")
            appendLine()
            appendLine(activity.getString(R.string.download_app))
            appendLine(activity.getString(R.string.download_app_ios))
            appendLine(activity.getString(R.string.download_app_android))
        }

        intent.putExtra(Intent.EXTRA_TEXT, body)
        return try {
            // Wrapping the send intent in a chooser lets the user pick the target app each time.
            activity.startActivity(
                Intent.createChooser(
                    intent,
                    activity.getString(R.string.swebview_share)
                )
            )
        } catch (ex: Exception) {
            ex.elog(activity.javaClass?.simpleName ?: "Unknown")
            null
        }
    }

}
