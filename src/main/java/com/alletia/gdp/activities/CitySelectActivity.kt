package com.alletia.gdp.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.google.accompanist.swiperefresh.SwipeRefreshState
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpActivityToolbar
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.datamanager.responses.City
import com.alletia.gdp.objects.GdpAlertDialog
import com.alletia.skotlinextensions.putJson

class CitySelectActivity : ComponentActivity() {

    /**
     * Missing extras become empty strings; the request is still sent with them.
     */
    val countryRegionId: String get() = intent.getStringExtra("countryRegionId") ?: ""
    val zipCode: String get() = intent.getStringExtra("zipcode") ?: ""

    private var initialLoadDone = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            val swipeState = rememberSwipeRefreshState(false)
            // rememberSaveable keeps the list across configuration changes, so a rotation redraws
            // the last result without waiting for a refresh.
            var cities by rememberSaveable { mutableStateOf<List<City>>(emptyList()) }

            fun doRefresh() {
                // Set before the call so the spinner shows for the initial load too, not only on a
                // user swipe; every callback path clears it.
                swipeState.isRefreshing = true
                Datamanager.getCityFromZipcode(countryRegionId, zipCode) { success, errorMessage, cityList ->
                    swipeState.isRefreshing = false
                    if (success) {
                        // A single match is returned right away
                        if (cityList.size == 1) {
                            val returnIntent = Intent()
                            returnIntent.putJson("city", cityList.first())
                            setResult(Activity.RESULT_OK, returnIntent)
                            finish()
                        } else {
                            // Zero or several matches both end up here; an empty result leaves an
                            // empty list on screen.
                            cities = cityList
                        }
                    } else {
                        // On failure the current list is left as it was.
                        GdpAlertDialog(errorMessage).show(this@CitySelectActivity)
                    }
                }
            }

            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background) {
                    CitySelectScreen(swipeState, cities) { doRefresh() }
                }
            }

            // The flag lives on the activity, not in composition, so recomposition does not
            // re-trigger the load; it is not saved, so a recreated activity loads again.
            if (!initialLoadDone) {
                initialLoadDone = true
                doRefresh()
            }
        }
    }

    @Composable
    fun CitySelectScreen(
        refreshState: SwipeRefreshState,
        cities: List<City>,
        doRefresh: () -> Unit
    ) {
        Scaffold(
            topBar = {
                GdpActivityToolbar(
                    this@CitySelectActivity,
                    R.drawable.nav_back
                )
            }
        ) { paddingValues ->
            CitySelectContent(
                refreshState,
                cities,
                doRefresh,
                { city ->
                    val returnIntent = Intent()
                    // Uses the same "city" key and RESULT_OK as the single-match path, so the
                    // caller handles both results the same way.
                    returnIntent.putJson("city", city)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
            )
        }
    }
}
