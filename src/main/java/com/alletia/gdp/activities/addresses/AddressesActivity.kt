/*
 * Shows the current profile's saved addresses, each with a delete action, plus a button that opens
 * the add-address screen. onCreate copies GdpPreferences.currentProfile into AddressesModel before
 * composing. onResume asks Datamanager to reload the profile and copies it again, so returning
 * from the add screen refreshes the list. AddressesContent reads only the model, so the preview
 * can build it with sample data. While vModel.isLoading is true, the list gives way to a loading
 * animation.
 */
package com.alletia.gdp.activities.addresses

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpActivityToolbar
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.objects.GdpPreferences
import com.alletia.skotlinextensions.alertDialog
import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.alletia.gdp.composables.GdpButton
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.gdp.model.Address
import com.alletia.gdp.model.Profile
import com.alletia.gdp.activities.orders.screens.OpenAddAddressAction

class AddressesActivity : ComponentActivity() {

    /**
     * Obtained through viewModels(), so the model and its profile state outlive configuration
     * changes of this activity.
     */
    private val vModel: AddressesModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before setContent so the first composition already has a profile; while it is null,
        // AddressesContent draws nothing.
        vModel.profile.value = GdpPreferences.currentProfile
        setContent {
            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    AddressesScreen()
                }
            }

            // A failed delete is reported once; dismissing clears the message.
            vModel.errorMessage?.let {
                it.alertDialog(this@AddressesActivity, cancelable = false) { vModel.errorMessage = null }
            }
        }
    }


    @Composable
    fun AddressesScreen() {
        // One scroll state is shared by the toolbar's elevation and the column's verticalScroll,
        // so the toolbar reacts to scrolling the list.
        val scrollState = rememberScrollState()
        Scaffold(
            topBar = {
                GdpActivityToolbar(
                    R.drawable.nav_back, elevationScrollState = scrollState
                )
            }) {
            AddressesContent(vModel, scrollState)
        }
    }

    override fun onResume() {
        super.onResume()
        // The callback takes no value: once the call completes, the profile is re-read from
        // GdpPreferences.currentProfile, so the list shows whatever the call left there.
        Datamanager.profile {
            vModel.profile.value = GdpPreferences.currentProfile
        }
    }

}

@Composable
fun AddressesContent(vModel: AddressesModel, scrollState: ScrollState) {
    val context = LocalContext.current
    // A null profile shows neither the list nor the loading animation, only an empty scaffold.
    vModel.profile.value?.let {

        // This and the next block use opposite conditions, so exactly one is visible and switching
        // isLoading cross-fades between them.
        AnimatedVisibility(
            visible = vModel.isLoading,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            GdpLoadingAnimation()
        }

        AnimatedVisibility(
            visible = !vModel.isLoading,
            enter = fadeIn(),
            exit = fadeOut()
        ) {


            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(scrollState)
                    .padding(bottom = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Delete goes through the model, and the list only changes when the model's
                // profile state is set again.
                it.addressList.forEach { address->
                    address.DrawAddress(
                        selectable = false,
                        canDelete = true,
                        deleteAddress={vModel.deleteAddress(address)}
                    )
                }
                GdpButton(
                    text = context.getString(R.string.checkout_btn_addAddress),
                    modifier = Modifier.padding(start = 16.dp, top = 6.dp, end = 16.dp),
                    // Opens the add screen as a separate activity. This list shows any new address
                    // only after the model's profile state is set again (onResume).
                    onClick = OpenAddAddressAction(context)
                )
            }
        }
    }
}

/**
 * Builds the model directly instead of through viewModels, so it can be filled with sample data.
 */
@Preview
@Composable
fun AddressesPreview() {
    Surface(modifier = Modifier.background(Color.White)) {
        AddressesContent(
            vModel = AddressesModel().apply {
                // Three sample addresses. The first differs from the others only in its fourth
                // argument, so the preview shows both forms of DrawAddress.
                profile.value = Profile(
                    1L,
                    "Example Co",
                    "test",
                    "600111222",
                    "segment",
                    listOf(
                        Address(
                            2L,
                            "Jane Roe Doe",
                            false,
                            true,
                            "Street",
                            "ZipCode",
                            "City",
                            "County ID",
                            "County",
                            "Country region ID"
                        ),
                        Address(
                            2L,
                            "Jane Roe Doe",
                            false,
                            false,
                            "Street",
                            "ZipCode",
                            "City",
                            "County ID",
                            "County",
                            "Country region ID"
                        ),
                        Address(
                            2L,
                            "Jane Roe Doe",
                            false,
                            false,
                            "Street",
                            "ZipCode",
                            "City",
                            "County ID",
                            "County",
                            "Country region ID"
                        ),
                    ),
                    "ES"
                ).apply {
                    email = "jane@mail.example"
                    firstName = "Jane"
                    lastName = "Roe Doe"
                    mail = "jane@mail.example"
                    phone = "600000000"
                }
            },
            scrollState = rememberScrollState()
        )
    }
}
