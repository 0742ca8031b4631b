package com.alletia.gdp.activities.addresses

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.R
import com.alletia.gdp.activities.CitySelectActivity
import com.alletia.gdp.activities.CountrySelectActivity
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.datamanager.responses.City
import com.alletia.gdp.model.Country
import com.alletia.skotlinextensions.alertDialog

class AddAddressActivity : ComponentActivity() {

    internal val vModel by viewModels<AddAddressModel>()

    /**
     * A cancelled pick changes nothing. An OK result with a missing, empty or unparsable "country"
     * extra clears the country name and selection.
     */
    private var selectCountryCallback: (result: ActivityResult) -> Unit = { result ->
        if (result.resultCode == RESULT_OK) {
            var country: Country? = null
            result.data?.let { data ->
                val countryStr = data.extras?.getString("country", null) ?: ""
                if (!TextUtils.isEmpty(countryStr)) {
                    try {
                        country = Gson().fromJson(countryStr, object : TypeToken<Country>() {}.type)
                    } catch (e: Exception) {
                        Log.e(data.javaClass.simpleName, "Error: " + e.localizedMessage, e)
                    }
                }
            }
            // The city is checked again after the country changes, because a city chosen for the
            // old country may no longer apply.
            vModel.country.value = country?.name ?: ""
            vModel.selectedCountry.value = country
            vModel.checkCity()
        }
    }

    /**
     * A cancelled pick keeps the current city. An OK result with no readable "city" extra sets the
     * city to an empty string.
     */
    private var selectCityCallback: (result: ActivityResult) -> Unit = { result ->
        if (result.resultCode == RESULT_OK) {
            var city: City? = null
            result.data?.let { data ->
                val cityStr = data.extras?.getString("city", null) ?: ""
                if (!TextUtils.isEmpty(cityStr)) {
                    try {
                        city = Gson().fromJson(cityStr, object : TypeToken<City>() {}.type)
                    } catch (e: Exception) {
                        Log.e(data.javaClass.simpleName, "Error: " + e.localizedMessage, e)
                    }
                }
            }
            vModel.city.value = city?.city ?: ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both launchers are registered in onCreate, before the activity is started, as the
        // Activity Result API requires. They are stored on the model so the composition can launch
        // them later.
        vModel.selectCountryContract = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { selectCountryCallback.invoke(it) }
        vModel.selectCityContract = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { selectCityCallback.invoke(it) }

        setContent {
            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    AddAddressScreen()
                }
            }

            // Runs inside the composition: resetting the flag before launching keeps a
            // recomposition from opening the picker a second time.
            if (vModel.isPickingCountry.value) {
                vModel.isPickingCountry.value = false
                vModel.selectCountryContract?.launch(Intent(this, CountrySelectActivity::class.java))
            }

            if (vModel.isPickingCity.value) {
                vModel.isPickingCity.value = false
                vModel.selectCityContract?.let {
                    val intent = Intent(this, CitySelectActivity::class.java)
                    // The country's region id and the zip code go to the picker as extras. Either
                    // one may be null or empty if nothing has been chosen yet.
                    intent.putExtra("countryRegionId", vModel.selectedCountry.value?.countryRegionId)
                    intent.putExtra("zipcode", vModel.zip.value)
                    it.launch(intent)
                }
            }

            // The dialog's dismiss action clears the message, so the same error is not shown
            // again.
            if (vModel.errorMessage.value.isNotEmpty()) {
                vModel.errorMessage.value.alertDialog(this@AddAddressActivity) {
                    vModel.errorMessage.value = ""
                }
            }

            if (vModel.isClosing.value) {
                finish()
            }
        }

        // Preselect the first available country when none is chosen yet
        if (vModel.selectedCountry.value == null) {
            // Only a successful, non-empty country list changes the selection. A failure or an
            // empty list leaves the country unset.
            Datamanager.getCountries { success, _, countries ->
                if (success) {
                    val country = countries.firstOrNull()
                    country?.let {
                        vModel.selectedCountry.value = it
                        vModel.country.value = it.name
                    }
                }
            }
        }
    }

    @Composable
    fun AddAddressScreen() {
        val scrollState = rememberScrollState()
        Scaffold(
            topBar = {
                GdpToolbar(
                    resolutionId = R.drawable.nav_back,
                    scrollState = scrollState,
                    hasShadow = true,
                    onBackClick = { onBackPressed() }
                )
            }
        ) {
            AddAddressContent(vModel, scrollState)
        }
    }
}
