/*
 * Collects a name, street address, zip, city and country in a Compose form whose state all lives
 * in AddAddressModel. The form writes straight into the model's state values. City and country
 * picking go through model flags that the activity's setContent block watches; it then launches a
 * selection activity, whose result comes back as a JSON string extra parsed with Gson. The same
 * block shows the model's error message as a dialog and finishes the activity when the model sets
 * isClosing. Whenever onCreate runs with no country selected, the first country returned by
 * Datamanager is preselected.
 */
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
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.gdp.composables.GdpBorderButton
import com.alletia.gdp.composables.GdpFormField

/**
 * Bridges the form model and the Android framework: it owns the result launchers, starts the
 * pickers, shows dialogs and finishes itself, each in response to model state.
 */
class AddAddressActivity : ComponentActivity() {

    /**
     * Shared with the composables, which read and write its state. Being a ViewModel, it outlives
     * configuration changes, so typed entries survive rotation.
     */
    internal val vModel by viewModels<AddAddressModel>()

    /**
     * Only RESULT_OK is acted on, so a cancelled picker leaves the current choice. On OK, a
     * missing, empty or unparsable "country" extra leaves country null, which clears both the
     * shown name and the selected country before checkCity runs.
     */
    private var selectCountryCallback: (result: ActivityResult) -> Unit = { result ->
        if (result.resultCode == RESULT_OK) {
            var country: Country? = null
            result.data?.let { data ->
                val countryStr = data.extras?.getString("country", null) ?: ""
                if (!TextUtils.isEmpty(countryStr)) {
                    try {
                        // The anonymous TypeToken gives Gson the target type. A malformed string
                        // throws and is only logged, so the selection ends up cleared rather than
                        // crashing.
                        country = Gson().fromJson(countryStr, object : TypeToken<Country>() {}.type)
                    } catch (e: Exception) {
                        Log.e(data.javaClass.simpleName, "Error: " + e.localizedMessage, e)
                    }
                }
            }
            vModel.country.value = country?.name ?: ""
            vModel.selectedCountry.value = country
            vModel.checkCity()
        }
    }

    /**
     * Same pattern for the city picker, except that only the parsed City's city text is kept; no
     * City object is stored. A failed parse blanks the city field.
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

        // Launchers must be registered before the activity is started, hence here in onCreate.
        // They are stored in the model, which outlives the activity, so each recreation replaces
        // them with launchers bound to the new instance.
        vModel.selectCountryContract = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { selectCountryCallback.invoke(it) }
        vModel.selectCityContract = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { selectCityCallback.invoke(it) }

        setContent {
            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    AddAddressScreen()
                }
            }

            // Reading the flag inside the content lambda makes it recompose when the flag changes.
            // The flag is reset before launching so the next recomposition does not start the
            // picker a second time.
            if (vModel.isPickingCountry.value) {
                vModel.isPickingCountry.value = false
                vModel.selectCountryContract?.launch(Intent(this, CountrySelectActivity::class.java))
            }

            if (vModel.isPickingCity.value) {
                vModel.isPickingCity.value = false
                vModel.selectCityContract?.let {
                    val intent = Intent(this, CitySelectActivity::class.java)
                    // The city picker gets the selected country's region id (null when none is
                    // chosen) and whatever zip is currently typed.
                    intent.putExtra("countryRegionId", vModel.selectedCountry.value?.countryRegionId)
                    intent.putExtra("zipcode", vModel.zip.value)
                    it.launch(intent)
                }
            }

            // A non-empty message leads to a dialog. The lambda handed to alertDialog empties the
            // message, so later recompositions do not build the dialog again.
            if (vModel.errorMessage.value.isNotEmpty()) {
                vModel.errorMessage.value.alertDialog(this@AddAddressActivity) {
                    vModel.errorMessage.value = ""
                }
            }

            // The first composition that sees isClosing true ends the activity.
            if (vModel.isClosing.value) {
                finish()
            }
        }

        // Preselect the first available country when none is chosen yet
        if (vModel.selectedCountry.value == null) {
            // Runs only while nothing is selected, so a country the model kept across recreation
            // is not overwritten. On failure, or if the list is empty, nothing is preselected and
            // the country field stays blank.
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
        // One scroll state drives both the content column's scrolling and the toolbar's elevation.
        val scrollState = rememberScrollState()
        Scaffold(
            topBar = {
                GdpToolbar(
                    homeIcon = R.drawable.nav_back,
                    elevationScrollState = scrollState,
                    onHomePressed = { onBackPressed() }
                )
            }
        ) {
            AddAddressContent(vModel, scrollState)
        }
    }
}

//===============================================================//
// CONTENT                                                       //
//===============================================================//
@Composable fun AddAddressContent(vModel: AddAddressModel, scrollState: ScrollState)
{
  // These locals are the model's state holders themselves, not snapshots, so the field lambdas
  // below write straight into the model. Editing the zip also blanks the city and calls
  // checkCityDelayed.
  val name = vModel.name
  val address = vModel.address
  val zip = vModel.zip
  val city = vModel.city
  val country = vModel.country
  // Localized messages are resolved here with the composition's context and handed to the model as
  // plain strings: the empty-zip text to pickCity and the required-fields text to submit.
  val context = LocalContext.current

  // While sending, every field is disabled and the submit button is replaced by a spinner.
  val sending = vModel.isSending
  val manager = LocalFocusManager.current

  // The city and country fields are shortcuts: their right arrow calls the model's pick methods
  // rather than relying on typed text alone.
  Column(
    modifier = Modifier
        .fillMaxSize()
        .verticalScroll(scrollState)
        .padding(horizontal = 16.dp, vertical = 8.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
    content = {
      // Nom
      GdpFormField(
        hint = stringResource(R.string.address_placeholder_name),
        text = name.value,
        leftIcon = R.drawable.icon_nom,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Next,
        capitalization = KeyboardCapitalization.Words,
        enabled = !sending.value,
        onValueChange = { name.value = it }
      )
      // Direccio
      GdpFormField(
        hint = stringResource(R.string.checkout_placeholder_address),
        text = address.value,
        leftIcon = R.drawable.icon_pais,
        keyboardType = KeyboardType.Text,
        imeAction = ImeAction.Done,
        capitalization = KeyboardCapitalization.Sentences,
        enabled = !sending.value,
        onValueChange = { address.value = it }
      )
      // Zip
      GdpFormField(
        hint = stringResource(R.string.checkout_placeholder_cp),
        text = zip.value,
        leftIcon = R.drawable.icon_checkout_codi,
        keyboardType = KeyboardType.Text,
        enabled = !sending.value,
        onFocusGained = {
          if (vModel.selectedCountry.value == null)
          {
            // A zip is only accepted once a country is chosen. Focus is forced off the field, and
            // the error message then surfaces through the activity's dialog.
            manager.clearFocus(true)
            vModel.errorMessage.value = context.getString(R.string.checkout_msg_country)
          }
        },
        onValueChange = {
          zip.value = it
          city.value = ""
          vModel.checkCityDelayed()
        }
      )
      // City
      GdpFormField(
        hint = stringResource(R.string.checkout_placeholder_city),
        text = city.value,
        leftIcon = R.drawable.icon_checkout_ciutat,
        rightIcon = R.drawable.fletxa_dreta,
        keyboardType = KeyboardType.Text,
        capitalization = KeyboardCapitalization.Words,
        isShortcut = true,
        enabled = !sending.value,
        onShortcutTriggered = { vModel.pickCity(context.getString(R.string.checkout_msg_emptyCP)) },
        onValueChange = { city.value = it }
      )
      // Country
      GdpFormField(
        hint = stringResource(R.string.checkout_placeholder_country),
        text = country.value,
        leftIcon = R.drawable.icon_checkout_pais,
        rightIcon = R.drawable.fletxa_dreta,
        keyboardType = KeyboardType.Text,
        capitalization = KeyboardCapitalization.Words,
        isShortcut = true,
        enabled = !sending.value,
        onShortcutTriggered = { vModel.pickCountry() },
        onValueChange = { country.value = it }
      )
      // Espai
      Spacer(modifier = Modifier.height(48.dp))
      // Botó Afegir
      if (sending.value.not())
        GdpBorderButton(
          text = stringResource(id = R.string.checkout_btn_saveAddress),
          onClick = { vModel.submit(context.getString(R.string.checkout_lbl_allRequiredFields)) }
        )
      else
        Box(modifier = Modifier.fillMaxWidth(),
          contentAlignment = Alignment.Center,
          content = { CircularProgressIndicator(color = GdpMarineBlue) })
    }
  )
}
//===============================================================//


//===============================================================//
// PREVIEW                                                       //
//===============================================================//
@Preview(showBackground = true)
@Composable fun AddAddressPreview()
{
  // A bare model created outside viewModels, enough for rendering. No launchers are registered, so
  // picking does nothing here.
  val model = AddAddressModel()
  Surface(color = Color.White) {
    Column(
      modifier = Modifier,
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // The toolbar gets its own scroll state, so unlike in the activity, its elevation is not
      // tied to the content's scrolling.
      GdpToolbar(
        homeIcon = R.drawable.nav_back,
        elevationScrollState = rememberScrollState()
      )
      AddAddressContent(model,
        scrollState = rememberScrollState()
      )
    }
  }
}
//===============================================================//
