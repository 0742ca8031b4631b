package com.alletia.gdp.activities.addresses

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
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
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.gdp.composables.GdpBorderButton
import com.alletia.gdp.composables.GdpFormField
import com.alletia.gdp.composables.GdpToolbar

//===============================================================//
// CONTENT                                                       //
//===============================================================//
@Composable fun AddAddressContent(vModel: AddAddressModel, scrollState: ScrollState)
{
  // These are the model's own state holders, not copies; the fields write straight into them in
  // onValueChange, and the model sees every keystroke.
  val name = vModel.name
  val address = vModel.address
  val zip = vModel.zip
  val city = vModel.city
  val country = vModel.country
  // The context is captured here because getString is called inside click and focus callbacks,
  // which run outside composition where LocalContext can't be read.
  val context = LocalContext.current

  // While sending is true every field is disabled and the button is replaced by a spinner, so the
  // form can't be edited or submitted twice during one request.
  val sending = vModel.isSending
  // The focus manager is read during composition so the zip field's lost-focus callback can clear
  // focus later.
  val manager = LocalFocusManager.current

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
        icon = R.drawable.icon_nom,
        keyType = KeyboardType.Text,
        keyImeAction = ImeAction.Next,
        keyCapitalization = KeyboardCapitalization.Words,
        enabled = !sending.value,
        onValueChange = { name.value = it }
      )
      // Direccio
      GdpFormField(
        hint = stringResource(R.string.checkout_placeholder_address),
        text = address.value,
        icon = R.drawable.icon_pais,
        keyType = KeyboardType.Text,
        keyImeAction = ImeAction.Done,
        keyCapitalization = KeyboardCapitalization.Sentences,
        enabled = !sending.value,
        onValueChange = { address.value = it }
      )
      // Zip
      GdpFormField(
        hint = stringResource(R.string.checkout_placeholder_cp),
        text = zip.value,
        icon = R.drawable.icon_checkout_codi,
        keyType = KeyboardType.Text,
        enabled = !sending.value,
        onLostFocus = {
          if (vModel.selectedCountry.value == null)
          {
            // Zip is typed before a country is chosen, so focus is dropped and the country error
            // is shown instead of letting the user keep editing a postcode that can't be resolved
            // yet.
            manager.clearFocus(true)
            // This only runs on focus loss with no selected country; the zip text is left as
            // typed, so the user can pick a country afterwards without retyping it.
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
        icon = R.drawable.icon_checkout_ciutat,
        icon2 = R.drawable.fletxa_dreta,
        keyType = KeyboardType.Text,
        keyCapitalization = KeyboardCapitalization.Words,
        readOnly = true,
        enabled = !sending.value,
        onClick = { vModel.pickCity(context.getString(R.string.checkout_msg_emptyCP)) },
        onValueChange = { city.value = it }
      )
      // Country
      GdpFormField(
        hint = stringResource(R.string.checkout_placeholder_country),
        text = country.value,
        icon = R.drawable.icon_checkout_pais,
        icon2 = R.drawable.fletxa_dreta,
        keyType = KeyboardType.Text,
        keyCapitalization = KeyboardCapitalization.Words,
        readOnly = true,
        enabled = !sending.value,
        onClick = { vModel.pickCountry() },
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
  // The preview builds the model with no arguments, so it shows the empty form with sending off
  // and the save button visible.
  val model = AddAddressModel()
  Surface(color = Color.White) {
    Column(
      modifier = Modifier,
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {
      // The toolbar and the content each get their own remembered scroll state here, so scrolling
      // the preview form doesn't drive the toolbar shadow.
      GdpToolbar(
        iconBack = R.drawable.nav_back,
        scrollState = rememberScrollState(),
        showShadow = true
      )
      AddAddressContent(model,
        scrollState = rememberScrollState()
      )
    }
  }
}
//===============================================================//
