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

class AddressesActivity : ComponentActivity() {

    private val vModel: AddressesModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Seeds the list from the stored profile so the first frame has data before any refresh.
        vModel.profile.value = GdpPreferences.currentProfile
        setContent {
            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    AddressesScreen()
                }
            }
        }
    }


    @Composable
    fun AddressesScreen() {
        val scrollState = rememberScrollState()
        Scaffold(
            topBar = {
                GdpActivityToolbar(
                    this,
                    R.drawable.nav_back, scrollState = scrollState
                )
            }) {
            // The same scroll state feeds the toolbar, letting it react to how far the content has
            // scrolled.
            AddressesContent(vModel, scrollState)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetches on every resume so addresses added on another screen show up; the stored
        // profile is read again once the request answers.
        Datamanager.profile {
            vModel.profile.value = GdpPreferences.currentProfile
        }
    }

}
