package com.alletia.gdp.activities

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable

import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpActivityToolbar
import com.alletia.gdp.objects.GdpPreferences

class WelcomeActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            GarciaDePouTheme {
                // A surface container using the 'background' color from the theme
                Surface(color = MaterialTheme.colors.background) {
                    WelcomeScreen()
                }
            }
        }
    }

    @Composable
    fun WelcomeScreen() {
        // The body is empty; the screen shows only the toolbar with its back icon.
        Scaffold(topBar = {
            GdpActivityToolbar(
                activity = this,
                iconLeft = R.drawable.nav_back,
                isNoLine = true
            )
        }) {
        }
    }

    /**
     * Checked on every resume, so returning here after a login elsewhere closes this screen.
     */
    override fun onResume() {
        super.onResume()
        if (GdpPreferences.isLoggedIn())
            finish()
    }
}
