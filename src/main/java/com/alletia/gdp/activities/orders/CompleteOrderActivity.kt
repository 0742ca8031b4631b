/*
 * Runs a three-step checkout (personal info, shipping, payment) whose state lives in one
 * CompleteOrderModel shared by the activity and every composable. onCreate registers two result
 * launchers for the country and city pickers and stores them on the model. It then sets Compose
 * content that loads the stored profile into the model and turns model flags into actions:
 * launching a picker, showing an error dialog or finishing. onResume reloads addresses and terms
 * each time the activity comes to the front. Back presses walk the steps backwards and leave the
 * activity only from the first step.
 */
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
import androidx.lifecycle.ViewModelLazy
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.core.view.WindowCompat
import com.google.gson.Gson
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
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.alletia.gdp.activities.orders.screens.PaymentScreen
import com.alletia.gdp.activities.orders.screens.PersonalInfoScreen
import com.alletia.gdp.activities.orders.screens.ShippingScreen
import com.alletia.gdp.activities.ui.theme.gdpLightGrey
import com.alletia.gdp.activities.ui.theme.gdpSicklyGreen
import com.alletia.gdp.composables.GdpOrderIcon
import com.alletia.gdp.composables.GdpOrderLabel
import com.alletia.scomposecomponents.components.simpleEnterTransition
import com.alletia.scomposecomponents.components.simpleExitTransition
import com.alletia.scomposecomponents.helpers.Direction

class CompleteOrderActivity : ComponentActivity() {

    /**
     * Created from this activity's own ViewModel store with the default factory and creation
     * extras on first access, which happens in onCreate, and reused by every later access.
     */
    internal val vModel by ViewModelLazy(CompleteOrderModel::class, ViewModelStoreGetter(this), DefaultViewModelProviderFactoryGetter(this), { defaultViewModelCreationExtras })


    /**
     * Handles the country picker's result. Only RESULT_OK changes anything, so a cancelled picker
     * keeps the previous country. On OK, a missing intent, an empty extra or unreadable JSON all
     * give null, which clears both the country name and the selected country.
     */
    private var selectCountryCallback: (ActivityResult) -> Unit = {
        if (it.resultCode == Activity.RESULT_OK) {
            val data = it.data
            var country: Country? = null
            if (data != null) {
                val selectedCountrynJson: String = data.extras?.getString("country", null) ?: ""
                if (!TextUtils.isEmpty(selectedCountrynJson)) {
                    try {
                        // The JSON is read through a TypeToken type rather than a plain class.
                        country = Gson().fromJson(selectedCountrynJson, CountryTypeToken().type)
                    } catch (e: Exception) {
                        Log.e(data.javaClass.simpleName, "Error: ${e.localizedMessage}", e)
                    }
                }
            }
            // The shown name and the selected object are set together, and both are set before
            // checkCity runs so that it sees the new country.
            vModel.country.value = (country?.name ?: "")
            vModel.selectedCountry.value = country
            vModel.checkCity()
        }
    }


    /**
     * Handles the city picker's result in the same way as the country callback, but keeps only the
     * city's text. A failed or empty result on RESULT_OK clears the field to "", while a cancel
     * leaves it as it was.
     */
    private var selectCityCallback: (ActivityResult) -> Unit = {
        if (it.resultCode == Activity.RESULT_OK) {
            val data = it.data
            var city: City? = null
            if (data != null) {
                val selectedCityJson: String = data.extras?.getString("city", null) ?: ""
                if (!TextUtils.isEmpty(selectedCityJson)) {
                    try {
                        city = Gson().fromJson(selectedCityJson, CityTypeToken().type)
                    } catch (e: Exception) {
                        Log.e(data.javaClass.simpleName, "Error: ${e.localizedMessage}", e)
                    }
                }
            }
            vModel.city.value = (city?.city ?: "")
        }
    }
    /**
     * Both launchers are registered before the activity starts, as the result API requires, and
     * are kept on the model until the pick flags below launch them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The content draws edge to edge, so the composables handle the system bar insets
        // themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        vModel.selectCountryContract = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            selectCountryCallback
        )
        vModel.selectCityContract = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            selectCityCallback
        )
        setContent {
            // paymentParameters.value is read during composition, so a change to the parameters
            // recomposes this block with new URLs and sales id.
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
            // parses it again (with Gson, as GdpPreferences writes it). An empty or unreadable
            // profile closes the screen rather than showing checkout without one.
            val profileStr =  GdpPreferences.mutableProfile
            val tosUrl = vModel.termsUrl
            val isShowingTos = vModel.termsShowing
            val profileJson = profileStr.value ?: ""
            val profile: Profile? = if (!TextUtils.isEmpty(profileJson)) {
                try {
                    Gson().fromJson(profileJson, Profile::class.java)
                } catch (e: Exception) {
                    Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                    null
                }
            } else {
                null
            }
            // A missing profile only sets isClosing here. The finish() check at the end of this
            // block then ends the activity in the same composition.
            if (profile == null) {
                vModel.isClosing.value = true
            } else {
                // Only a new stored profile refills the form, so other recompositions keep what
                // the user typed.
                remember(profileJson) { vModel.initWithProfile(profile) }
            }

            GarciaDePouTheme {
                // The factory call returns a composable, and the trailing () renders it.
                CompleteOrderRootContent(
                    this@CompleteOrderActivity,
                    loading,
                    paymentParameters,
                    url,
                    closeOnError,
                    error,
                    salesId,
                    isShowingTos,
                    tosUrl,
                )()
            }

            // The flag is cleared before the launch, so later recompositions do not start the
            // picker again. If no launcher is stored, the request is simply dropped.
            if (vModel.isPickingCountry.value) {
                vModel.isPickingCountry.value = false
                vModel.selectCountryContract?.launch(
                    android.content.Intent(
                        this,
                        CountrySelectActivity::class.java
                    )
                )
            }

            // CitySelectActivity receives the selected country's countryRegionId, which is null
            // when no country has been chosen, and the current zip code.
            if (vModel.isPickingCity.value) {
                vModel.isPickingCity.value = false
                vModel.selectCityContract?.run {
                    val intent = Intent(this@CompleteOrderActivity, CitySelectActivity::class.java)
                    intent.putExtra("countryRegionId", this@CompleteOrderActivity.vModel.selectedCountry.value?.countryRegionId)
                    intent.putExtra("zipcode",vModel.zip.value)
                    this.launch(intent)
                }
            }



            // The dialog cannot be cancelled, so the user has to go through ErrorDismissAction.
            // That call receives closeOnError and decides what happens next.
            if (error.value.isNotEmpty()) {
                // The dialog is built from the error text itself.
                error.value.alertDialog(
                    this@CompleteOrderActivity,
                    cancelable = false,
                    action = {
                        ErrorDismissAction(this@CompleteOrderActivity, error, closeOnError)()
                    }
                )
            }
            // Any path that sets isClosing ends up here, including a missing profile and the error
            // action.
            if (closing.value) {
                finish()
            }
        }
    }

    /**
     * The toolbar and the web content share topError and the loading flag. Because both are
     * remembered here, state set by one side stays visible to the other across recompositions.
     */
    @Composable
    fun TermsScreen(
        url: String
    ) {
        val topError = remember { mutableStateOf("") }
        val topBarLoadingTermsCompleted = remember { mutableStateOf(false) }
        Scaffold(
            topBar = {
                TermsToolbarContent(topError, this)()
            },
            content = {
                TermsContent(url, topError, topBarLoadingTermsCompleted)(it)
            },
        )
    }

    /**
     * This runs on every resume, including a return from the country or city picker, so addresses
     * and terms are fetched again each time.
     */
    override fun onResume() {
        super.onResume()
        vModel.loadAddresses()
        vModel.prepareTerms()
    }

    @Composable
    fun CompleteOrderScreen() {
        Scaffold(
            topBar = {
                GdpToolbar(
                    title = stringResource(R.string.checkout_title),
                    homeIcon = R.drawable.nav_back,
                    onHomePressed = { onBackPressed() }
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
     * Back moves one step back instead of leaving. From Payment it first hides the terms if they
     * are open, so a second press is needed to reach Shipping. Only PersonalInfo passes the press
     * to the system. With no current screen, back is ignored.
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

/**
 * Draws the step header above the active step's screen. Each step's icon and label are chosen from
 * currentScreen, and the screen changes with an animation whose direction comes from the model.
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
fun CompleteOrderContent(vModel: CompleteOrderModel) {
    val currentScreen by vModel.currentScreen
    val currentDirection by vModel.currentDirection
    val spacerModifier = Modifier
        .padding(horizontal = 6.dp, vertical = 0.dp)
        .width(1.dp)
        .height(36.dp)
        .background(gdpLightGrey)
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 10.dp, end = 16.dp, top = 6.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Only the active step's label takes the remaining row width
            val rowItemModifier = Modifier.weight(1f)
            GdpOrderIcon(
                if (currentScreen == CompleteOrderScreen.PersonalInfo) gdpSicklyGreen else gdpLightGrey,
                if (currentScreen == CompleteOrderScreen.PersonalInfo) R.drawable.icon_nom_blanc else R.drawable.icon_nom
            )
            GdpOrderLabel(1, R.string.checkout_lbl_step1Title, currentScreen == CompleteOrderScreen.PersonalInfo, if (currentScreen == CompleteOrderScreen.PersonalInfo) rowItemModifier else Modifier)
            // A thin grey vertical divider between steps.
            Spacer(spacerModifier)
            GdpOrderIcon(
                if (currentScreen == CompleteOrderScreen.Shipping) gdpSicklyGreen else gdpLightGrey,
                if (currentScreen == CompleteOrderScreen.Shipping) R.drawable.icon_enviament_blanc else R.drawable.icon_enviament
            )
            GdpOrderLabel(2, R.string.checkout_lbl_step2Title, currentScreen == CompleteOrderScreen.Shipping, if (currentScreen == CompleteOrderScreen.Shipping) rowItemModifier else Modifier)
            Spacer(spacerModifier)
            GdpOrderIcon(
                if (currentScreen == CompleteOrderScreen.Payment) gdpSicklyGreen else gdpLightGrey,
                if (currentScreen == CompleteOrderScreen.Payment) R.drawable.icon_pago_blanc else R.drawable.icon_pago
            )
            GdpOrderLabel(3, R.string.checkout_lbl_step3Title, currentScreen == CompleteOrderScreen.Payment, if (currentScreen == CompleteOrderScreen.Payment) rowItemModifier else Modifier)
        }
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // Left uses the exit transition and Right the enter transition, each with
            // COMPLETE_ORDER_ANIMATION_DURATION. Any other direction uses a zero-duration enter
            // transition, so the screen swaps with no visible animation.
            AnimatedContent(
                targetState = currentScreen,
                transitionSpec = {
                    when (currentDirection) {
                        Direction.Left -> {
                            simpleExitTransition(COMPLETE_ORDER_ANIMATION_DURATION)
                        }
                        Direction.Right -> {
                            simpleEnterTransition(COMPLETE_ORDER_ANIMATION_DURATION)
                        }
                        else -> {
                            simpleEnterTransition(0)
                        }
                    }
                }
            ) { targetCount ->
                when (targetCount) {
                    CompleteOrderScreen.PersonalInfo -> {
                        PersonalInfoScreen(vModel)
                    }
                    CompleteOrderScreen.Shipping -> {
                        ShippingScreen(vModel)
                    }
                    CompleteOrderScreen.Payment -> {
                        PaymentScreen(vModel)
                    }
                    else -> {
                        // Do nothing
                    }
                }
            }
        }
    }
}

/**
 * The duration passed to both step transitions.
 */
const val COMPLETE_ORDER_ANIMATION_DURATION = 300

@Composable
@Preview(showBackground = true)
fun CompleteOrderPreview() {
    // The preview builds its own model and starts it on the Shipping step, so the header and
    // ShippingScreen can be checked without a profile.
    val vModel = CompleteOrderModel(true).apply {
        currentScreen.value = CompleteOrderScreen.Shipping
    }
    Surface(color = MaterialTheme.colors.background) {
        Column(Modifier.fillMaxWidth()) {
            GdpToolbar(R.drawable.nav_back, stringResource(id = R.string.checkout_title))
            CompleteOrderContent(vModel)
        }
    }
}
