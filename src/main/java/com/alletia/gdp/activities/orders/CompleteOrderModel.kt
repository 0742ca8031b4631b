/*
 * A ViewModel that drives a three-step checkout (personal data, shipping, payment) and an inline
 * new-address form, keeping every field as Compose mutable state that the UI reads and writes.
 * Unless built for design preview, its constructor seeds state from the stored profile and cart
 * and then starts async Datamanager calls that refresh the profile, order status, cart, payment
 * methods and countries. Steps change only through goToPersonalInfo, goToShipping and goToPayment,
 * which set the slide direction before the screen. The expected call order is updateUserData, then
 * setCheckoutInfo, then checkoutEnd, then onComplete. Each server call raises a loading flag and
 * clears it in its callback, and failures are written to that step's error state.
 */
package com.alletia.gdp.activities.orders

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.flurry.android.FlurryAgent
import com.alletia.gdp.R
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.datamanager.responses.CheckoutEndResult
import com.alletia.gdp.model.Address
import com.alletia.gdp.model.CartTable
import com.alletia.gdp.model.Country
import com.alletia.gdp.model.PaymentMode
import com.alletia.gdp.model.Profile
import com.alletia.gdp.model.fullName
import com.alletia.gdp.objects.GdpBasketPreferences
import com.alletia.gdp.objects.GdpPreferences
import com.alletia.scomposecomponents.helpers.Direction
import com.alletia.skotlinextensions.nullIfEmpty

/**
 * When isInDesign is true, every field keeps its default and no preference or network call is
 * made.
 */
class CompleteOrderModel(isInDesign: Boolean = false) : ViewModel() {
    
    val profile = mutableStateOf<Profile?>(null)
    val cart = mutableStateOf<CartTable?>(null)
    val scrollUp = mutableStateOf(false)
    val isSyncing = mutableStateOf(false)
    val currentDirection = mutableStateOf(Direction.Right)
    val currentScreen = mutableStateOf(CompleteOrderScreen.PersonalInfo)
    /**
     * Holds a general message written by pickCity, updateUserData and the new-address form; an
     * empty string means there is no error.
     */
    val error = mutableStateOf("")
    val closeOnError = mutableStateOf(false)
    val isClosing = mutableStateOf(false)
    val userHasOrders = mutableStateOf(false)
    val isAddingAddress = mutableStateOf(false)
    
    // Personal Info
    val personalIsCompany = mutableStateOf(true)
    val personalCompany = mutableStateOf("")
    val personalFirstName = mutableStateOf("")
    val personalLastName = mutableStateOf("")
    val personalPhone = mutableStateOf("")
    val personalVat = mutableStateOf("")
    val personalCif = mutableStateOf("")
    val personalFactura = mutableStateOf(false)
    val personalLoading = mutableStateOf(false)
    val personalError = mutableStateOf("")
    val personalCompanyError = mutableStateOf<String?>(null)
    val personalFirstNameError = mutableStateOf<String?>(null)
    val personalLastNameError = mutableStateOf<String?>(null)
    val personalPhoneError = mutableStateOf<String?>(null)
    val personalVatError = mutableStateOf<String?>(null)
    val personalCifError = mutableStateOf<String?>(null)
    
    // Shipping and comment
    val shippingBillingAddress = mutableStateOf<Address?>(null)
    val shippingDeliveryAddress = mutableStateOf<Address?>(null)
    val shippingComment = mutableStateOf("")
    /**
     * When true, the billing address also serves as the delivery address, so no separate delivery
     * address is required.
     */
    val shippingSameShippingAddress = mutableStateOf(false)
    /**
     * Seeded from the stored cart's totalMarkup and then overwritten when getCart succeeds.
     */
    val shippingCost = mutableStateOf(0.0)
    val shippingDeliverTime = mutableStateOf("")
    val shippingLoading = mutableStateOf(false)
    val shippingError = mutableStateOf("")
    
    // Payment
    val paymentMethods = mutableStateOf<List<PaymentMode>>(emptyList())
    val selectedPaymentMethod = mutableStateOf<PaymentMode?>(null)
    val paymentRefreshing = mutableStateOf(false)
    val paymentLoading = mutableStateOf(false)
    /**
     * Stays null until checkoutEnd succeeds with a non-null result.
     */
    val paymentParameters = mutableStateOf<CheckoutEndResult?>(null)
    val paymentError = mutableStateOf("")
    val termsUrl = mutableStateOf("")
    val termsShowing = mutableStateOf(false)
    
    // New address
    val address = mutableStateOf("")
    val zip = mutableStateOf("")
    val city = mutableStateOf("")
    val country = mutableStateOf("")
    val selectedCountry = mutableStateOf<Country?>(null)
    
    val isPickingCountry = mutableStateOf(false)
    val isPickingCity = mutableStateOf(false)
    var isSending = mutableStateOf(false)
    
    var selectCountryContract: ActivityResultLauncher<Intent>? = null
    var selectCityContract: ActivityResultLauncher<Intent>? = null
    
    /**
     * Created on first use and bound to the main looper; only the city-lookup debounce posts to
     * it.
     */
    private val handler: Handler by lazy { Handler(Looper.getMainLooper()) }
    
    init {
        if (!isInDesign) {
            // Seeding from local preferences lets the screens show data before any network reply.
            // The billing address is the first address flagged isInvoice, and it stays null if
            // there is none.
            cart.value = GdpBasketPreferences.cartTable
            GdpPreferences.currentProfile?.let { p ->
                initWithProfile(p)
                p.addressList.firstOrNull { it.isInvoice }?.let {
                    shippingBillingAddress.value = it
                }
            }
            
            // Refresh the profile, then check whether the user has orders
            personalLoading.value = true
            // The order check is requested only after the profile call returns, and loading stays
            // on until that second reply.
            Datamanager.profile {
                Datamanager.userHasOrders { success, message, hasOrders ->
                    personalLoading.value = false
                    if (success) {
                        userHasOrders.value = hasOrders
                        // Skip the personal info step when all its fields are already filled
                        if (currentScreen.value == CompleteOrderScreen.PersonalInfo) {
                            // Skips ahead only if the user is still on the first step and company,
                            // first name, last name, phone and VAT are all non-empty. These values
                            // come from the stored profile loaded at construction, so an empty
                            // company keeps the user on this step.
                            if (personalCompany.value.isNotEmpty() && personalFirstName.value.isNotEmpty() && personalFirstName.value.isNotEmpty() && personalLastName.value.isNotEmpty() && personalPhone.value.isNotEmpty() && personalVat.value.isNotEmpty()) {
                                goToShipping()
                            }
                        }
                    }
                }
            }
            
            // Initialize shipping cost
            GdpBasketPreferences.cartTable?.let { c ->
                shippingCost.value = c.totalMarkup
                shippingDeliverTime.value = c.dlvTime
            }
            
            // Update shipping cost
            Datamanager.getCart { s, m ->
                if (s) {
                    // The cart is read back from GdpBasketPreferences because this callback
                    // carries only a status and a message.
                    GdpBasketPreferences.cartTable?.also { c ->
                        cart.value = c
                        shippingCost.value = c.totalMarkup
                        shippingDeliverTime.value = c.dlvTime
                    }
                }
            }
            
            loadPaymentMethods()
            
            Datamanager.getCountries { s, m, c ->
                if (s) {
                    // Preselects the first country. If the list is empty, selectedCountry stays
                    // null and checkCity does nothing.
                    c.firstOrNull()?.also {
                        selectedCountry.value = it
                        country.value = it.name
                    }
                }
            }
        }
    }
    
    fun pickCountry() {
        isPickingCountry.value = true
    }
    
    /**
     * A city can only be picked once a zip code has been entered; otherwise the caller's message
     * is shown instead.
     */
    fun pickCity(noZipErrorMessage: String) {
        if (zip.value.isEmpty()) {
            error.value = noZipErrorMessage
        } else {
            isPickingCity.value = true
        }
    }
    
    fun loadAddresses() {
        Datamanager.profile {
            GdpPreferences.currentProfile?.addressList?.firstOrNull { it.isInvoice }?.let {
                shippingBillingAddress.value = it
            }
        }
    }
    
    /**
     * The displayed profile comes from GdpPreferences.currentProfile, not from the argument. The
     * form fields come from the argument, and personalCif is not filled.
     */
    fun initWithProfile(profile: Profile) {
        this.profile.value = GdpPreferences.currentProfile
        personalCompany.value = profile.company
        personalFirstName.value = profile.firstName
        personalLastName.value = profile.lastName
        personalPhone.value = profile.phone
        personalVat.value = profile.vatNumber
    }
    
    fun goToPersonalInfo() {
        currentDirection.value = Direction.Left
        currentScreen.value = CompleteOrderScreen.PersonalInfo
    }
    
    /**
     * Does nothing, and leaves the loading flag alone, when there is no stored profile. The tax id
     * sent is the CIF when personalFactura is true and the VAT number otherwise.
     */
    fun updateUserData() {
        GdpPreferences.currentProfile?.let { profile ->
            personalLoading.value = true
            Datamanager.updateUser(
                profile.email,
                personalFirstName.value,
                personalLastName.value,
                personalPhone.value,
                personalCompany.value,
                if (personalFactura.value) personalCif.value else personalVat.value
            ) { s, m ->
                personalLoading.value = false
                if (s) {
                    goToShipping()
                } else {
                    error.value = m
                }
            }
        }
    }
    
    /**
     * Returns true when something is missing. A cart with pickupWarehouse 1.0 never needs a
     * delivery address. For example, with no billing address and neither a delivery address nor
     * the same-address option, the message lists both sections separated by ", ".
     */
    fun checkShippingErrors(context: Context): Boolean {
        val isBillingError = shippingBillingAddress.value == null
        val isShippingError =
            if (cart.value?.pickupWarehouse == 1.0) false else (shippingDeliveryAddress.value == null && !shippingSameShippingAddress.value)
        return if (isBillingError || isShippingError) {
            val message = StringBuilder()
            message.append(context.getString(R.string.general_requieredFields) + ": ")
            if (isBillingError) {
                message.append(context.getString(R.string.checkout_lbl_secBillingAddress))
                if (isShippingError) {
                    message.append(", ")
                }
            }
            if (isShippingError) {
                message.append(context.getString(R.string.checkout_lbl_secShipAddress))
            }
            shippingError.value = message.toString()
            // Asks the UI to scroll up to the error. The flag is only set here, never reset.
            scrollUp.value = true
            true
        } else {
            shippingError.value = ""
            false
        }
    }
    
    fun setCheckoutInfo(context: Context) {
        if (!checkShippingErrors(context)) {
            shippingError.value = ""
            shippingLoading.value = true
            // Delivery id: for warehouse pickup, or when using the same address, it is the billing
            // address id; otherwise it is the delivery address id. A missing address becomes 0.
            // For example, a pickup cart with billing id 12 sends 12 and 12.
            Datamanager.setCheckoutInfo(
                if (cart.value?.pickupWarehouse == 1.0) (shippingBillingAddress.value?.addressRecId
                    ?: 0) else (if (shippingSameShippingAddress.value) shippingBillingAddress.value?.addressRecId else shippingDeliveryAddress.value?.addressRecId)
                    ?: 0,
                shippingBillingAddress.value?.addressRecId ?: 0,
                shippingComment.value
            ) { s, m ->
                shippingLoading.value = false
                if (s) goToPayment()
                else shippingError.value = m
            }
        }
    }
    
    fun goToShipping() {
        // The slide goes right when moving forward from personal info and left when returning from
        // payment.
        val direction = when (currentScreen.value) {
            CompleteOrderScreen.PersonalInfo -> Direction.Right
            else -> Direction.Left
        }
        currentDirection.value = direction
        currentScreen.value = CompleteOrderScreen.Shipping
    }
    
    fun goToPayment() {
        currentDirection.value = Direction.Right
        currentScreen.value = CompleteOrderScreen.Payment
    }
    
    fun loadPaymentMethods() {
        paymentRefreshing.value = true
        Datamanager.getPaymentMethods { s, m, a ->
            paymentRefreshing.value = false
            if (s) {
                paymentMethods.value = a
            } else {
                paymentError.value = m
            }
        }
    }
    
    fun checkoutEnd() {
        paymentLoading.value = true
        Datamanager.getCheckoutEnd(selectedPaymentMethod.value?.id.toString(), shippingComment.value) { s, m, result ->
            paymentLoading.value = false
            // Success needs both a success flag and a result. The sales id is logged to Flurry
            // before the result is exposed for the payment UI.
            if (s && result != null) {
                FlurryAgent.logEvent("Pedido", mapOf(
                    "num_pedido" to result.salesId
                ))
                paymentParameters.value = result
            } else {
                paymentError.value = m
            }
        }
    }
    
    fun onComplete() {
        isSyncing.value = true
        // isClosing is set once the call returns, whatever it reports, and isSyncing covers the
        // wait.
        Datamanager.getLatestOpenedCartToken {
            isSyncing.value = false
            isClosing.value = true
        }
    }
    
    fun showTerms() {
        termsShowing.value = true
    }
    
    fun prepareTerms() {
        Datamanager.getSalesTerms {
            // A null URL falls back to a blank page, so the terms view always has something to
            // load.
            termsUrl.value = it ?: "about:blank"
        }
    }
    
    // Debounces city lookups while the zip code is being typed
    fun checkCityDelayed() {
        // Every call clears everything pending on this handler and then schedules a single lookup
        // 250 ms later. Typing five digits in quick succession therefore triggers only one lookup,
        // after the last keystroke.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            checkCity()
        }, 250)
    }
    
    fun checkCity() {
        if (!zip.value.isBlank()) {
            if (selectedCountry.value?.countryRegionId != null) {
                Datamanager.getCityFromZipcode(selectedCountry.value?.countryRegionId ?: "", zip.value) { s, m, a ->
                    if (s && a.size == 1) {
                        city.value = a.first().city
                    }
                }
            }
        }
    }
    
    fun submitNewAddress(requiredFieldsMessage: String) {
        // Both the address line and the city must be non-blank; zip and country are not checked
        // here.
        if (!address.value.isBlank() && !city.value.isBlank()) {
            isSending.value = true
            // The name is the company when it is non-empty, otherwise the profile's full name,
            // otherwise an empty string.
            val name = profile.value?.company?.nullIfEmpty() ?: profile.value?.fullName ?: ""
            Datamanager.addAddress(
                name,
                selectedCountry.value?.countryRegionId ?: "",
                zip.value,
                city.value,
                this.address.value,
                true,
                true
            ) { success, message ->
                if (success) {
                    // After a successful add, the profile is reloaded and the first invoice
                    // address becomes the billing address. isSending is cleared right away,
                    // without waiting for that reload to finish.
                    Datamanager.profile {
                        profile.value = GdpPreferences.currentProfile
                        profile.value?.addressList?.firstOrNull { it.isInvoice }?.let {
                            shippingBillingAddress.value = it
                        }
                    }
                    isSending.value = false
                } else {
                    error.value = message
                    isSending.value = false
                }
            }
        } else {
            error.value = requiredFieldsMessage
        }
    }
    
}
