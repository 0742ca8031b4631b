package com.alletia.gdp.activities

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpActivityToolbar
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Country
import com.alletia.gdp.objects.GdpAlertDialog
import com.alletia.skotlinextensions.putJson

/**
 * Lets the user pick a country from the list loaded by Datamanager and returns the choice to the
 * calling activity as its result.
 */
class CountrySelectActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            GarciaDePouTheme {
                // A surface container using the 'background' color from the theme
                Surface(color = MaterialTheme.colors.background) {
                    CountrySelectScreen()
                }
            }
        }
    }

    @Composable
    fun CountrySelectScreen() {
        Scaffold(
            topBar = {
                GdpActivityToolbar(
                    this,
                    R.drawable.nav_back
                )
            },
            content = {
                val swipeRefreshState = rememberSwipeRefreshState(false)
                val countries = rememberSaveable {
                    mutableStateOf(listOf<Country>())
                }

                val refreshHandler = remember(swipeRefreshState, countries, this) {
                    {
                        // Set before the request so the indicator shows at once; the callback
                        // clears it on both success and failure.
                        swipeRefreshState.isRefreshing = true
                        Datamanager.getCountries { success, message, icountries ->
                            swipeRefreshState.isRefreshing = false
                            // On failure the list already shown is kept and only the error message
                            // is displayed.
                            if (success)
                                countries.value = icountries
                            else
                                GdpAlertDialog(message).show(this)
                        }
                    }
                }

                CountrySelectContent(swipeRefreshState, countries.value, refreshHandler) {
                    // The caller must read the result under the same "country" key.
                    val intent = Intent()
                    intent.putJson("country", it)
                    setResult(RESULT_OK, intent)
                    finish()
                }

                // Initial load only; later loads come from the pull-to-refresh gesture
                LaunchedEffect(Unit) {
                    // Runs again if the activity is recreated, since the composition starts over.
                    refreshHandler()
                }
            }
        )
    }

}
