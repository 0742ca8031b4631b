package com.alletia.gdp.activities.orders

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.core.view.WindowCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.R
import com.alletia.gdp.activities.CitySelectActivity
import com.alletia.gdp.activities.CountrySelectActivity
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.datamanager.responses.City
import com.alletia.gdp.model.Country
import com.alletia.gdp.model.Profile
import com.alletia.gdp.objects.GdpPreferences
import com.alletia.skotlinextensions.alertDialog
import com.alletia.tools.moshi

/**
 * Checkout screen that walks through personal info, shipping and payment. Country and city are
 * chosen in separate pickers whose results feed the view model.
 */
class CompleteOrderActivity : ComponentActivity() {

    private val vModel by viewModels<CompleteOrderModel>()


    /**
     * Any OK result clears the country when the extra is missing or fails to parse, so the name
     * field becomes empty and the selection null. A cancelled pick leaves both unchanged.
     */
    private var selectCountryCallback: (ActivityResult) -> Unit = {
        if (it.resultCode == Activity.RESULT_OK) {
            val data = it.data
            var country: Country? = null
            if (data != null) {
                val selectedCountrynJson: String = data.extras?.getString("country", null) ?: ""
                if (!TextUtils.isEmpty(selectedCountrynJson)) {
                    try {
                        country = Gson().fromJson(selectedCountrynJson, object : TypeToken<Country>() {}.type)
                    } catch (e: Exception) {
                        Log.e(data.javaClass.simpleName, "Error: ${e.localizedMessage}", e)
                    }
                }
            }
            vModel.country.value = (country?.name ?: "")
            vModel.selectedCountry.value = country
            // Runs after the country is stored, so the city check sees the new selection.
            vModel.checkCity()
        }
    }


    private var selectCityCallback: (ActivityResult) -> Unit = {
        if (it.resultCode == Activity.RESULT_OK) {
            val data = it.data
            var city: City? = null
            if (data != null) {
                val selectedCityJson: String = data.extras?.getString("city", null) ?: ""
                if (!TextUtils.isEmpty(selectedCityJson)) {
                    try {
                        city = Gson().fromJson(selectedCityJson, object : TypeToken<City>() {}.type)
                    } catch (e: Exception) {
                        Log.e(data.javaClass.simpleName, "Error: ${e.localizedMessage}", e)
                    }
                }
            }
            // A missing or unparseable city also clears the city field on an OK result.
            vModel.city.value = (city?.city ?: "")
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Both launchers are registered in onCreate, before the activity is started, as the result
        // API requires. They are kept on the view model so the composables can trigger picks
        // through flags.
        vModel.selectCountryContract = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            selectCountryCallback
        )
        vModel.selectCityContract = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            selectCityCallback
        )
        setContent {
            val paymentParameters = vModel.paymentParameters
            val url = paymentParameters.value?.urlToPay
            val okUrl = paymentParameters.value?.urlOK
            val koUrl = paymentParameters.value?.urlKO
            val salesId = paymentParameters.value?.salesId
            val closeOnError = vModel.closeOnError
            val error = vModel.error
            val closing = vModel.isClosing
            val loading = vModel.isSyncing
            // The profile is read inside setContent, so each change to the stored profile JSON
            // parses it again. An empty or unreadable profile closes the screen rather than
            // showing checkout without one.
            val profileStr =  GdpPreferences.mutableProfile
            val tosUrl = vModel.termsUrl
            val isShowingTos = vModel.termsShowing
            val profileJson = profileStr.value ?: ""
            val profile: Profile? = if (!TextUtils.isEmpty(profileJson)) {
                try {
                    moshi.adapter(Profile::class.java).fromJson(profileJson)
                } catch (e: Exception) {
                    Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                    null
                }
            } else {
                null
            }
            if (profile == null) {
                vModel.isClosing.value = true
            } else {
                vModel.initWithProfile(profile)
            }

            GarciaDePouTheme {
                CompleteOrderOnCreateContent(
                    this@CompleteOrderActivity,
                    loading,
                    paymentParameters,
                    url,
                    closeOnError,
                    error,
                    salesId,
                    isShowingTos,
                    tosUrl,
                )
            }

            // The flag is reset before launching. Otherwise the next recomposition would open the
            // picker a second time.
            if (vModel.isPickingCountry.value) {
                vModel.isPickingCountry.value = false
                vModel.selectCountryContract?.launch(
                    android.content.Intent(
                        this,
                        CountrySelectActivity::class.java
                    )
                )
            }

            if (vModel.isPickingCity.value) {
                vModel.isPickingCity.value = false
                vModel.selectCityContract?.run {
                    val intent = Intent(this@CompleteOrderActivity, CitySelectActivity::class.java)
                    // Passes the chosen country's region id, or null when no country is picked
                    // yet, plus the entered zip code.
                    intent.putExtra("countryRegionId", this@CompleteOrderActivity.vModel.selectedCountry.value?.countryRegionId)
                    intent.putExtra("zipcode",vModel.zip.value)
                    this.launch(intent)
                }
            }



            // The dialog cannot be cancelled, so the user has to go through onErrorDismissed. That
            // call receives closeOnError and decides what happens next.
            if (error.value.isNotEmpty()) {
                error.value.alertDialog(
                    this@CompleteOrderActivity,
                    cancelable = false,
                    onDismiss = {
                        onErrorDismissed(error, closeOnError)
                    }
                )
            }
            // Checked after the dialog block. A missing profile sets the closing flag during
            // composition, and this check ends the activity.
            if (closing.value) {
                finish()
            }
        }
    }

    @Composable
    fun TermsScreen(
        url: String
    ) {
        val topError = remember { mutableStateOf("") }
        val topBarLoadingTermsCompleted = remember { mutableStateOf(false) }
        Scaffold(
            topBar = {
                TermsScreenTopBar(topError, this)
            },
            content = {
                TermsScreenContent(url, topError, topBarLoadingTermsCompleted)
            },
        )
    }

    override fun onResume() {
        super.onResume()
        // Reloads addresses and terms on every resume, including the return from a picker, so the
        // data never comes only from onCreate.
        vModel.loadAddresses()
        vModel.prepareTerms()
    }

    @Composable
    fun CompleteOrderScreen() {
        Scaffold(
            topBar = {
                GdpToolbar(
                    title = stringResource(R.string.checkout_title),
                    icon = R.drawable.nav_back,
                    onBack = { onBackPressed() }
                )
            },
            content = {
                CompleteOrderContent(
                    vModel = vModel
                )
            },

            )
    }

    /**
     * Back moves one step toward personal info. On the payment step it first closes the terms view
     * if it is open. Only the personal-info step leaves the activity, and a null screen ignores
     * back.
     */
    override fun onBackPressed() {
        when(vModel.currentScreen.value) {
            CompleteOrderScreen.PersonalInfo -> super.onBackPressed()
            CompleteOrderScreen.Shipping -> vModel.goToPersonalInfo()
            CompleteOrderScreen.Payment -> {
                if (vModel.termsShowing.value) {
                    vModel.termsShowing.value = false
                } else {
                    vModel.goToShipping()
                }
            }
            null -> {}
        }
    }
}
