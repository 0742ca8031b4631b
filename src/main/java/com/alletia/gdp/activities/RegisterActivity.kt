package com.alletia.gdp.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.view.WindowCompat
import com.google.accompanist.insets.ProvideWindowInsets
import com.google.accompanist.insets.navigationBarsWithImePadding
import com.google.accompanist.insets.statusBarsPadding
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpActivityToolbar
import com.alletia.gdp.model.Country
import com.alletia.gdp.objects.GdpAlertDialog

class RegisterActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered here rather than in composition because launchers must be registered before
        // the activity starts. The lambda forwards to selectCountryCallback, which RegisterScreen
        // may replace later, so the same launcher always reaches the current handler.
        contract =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                selectCountryCallback(it)
            }

        // The app draws behind the system bars. The insets padding on the Box keeps content clear
        // of the status bar, navigation bar and keyboard.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContent {
            GarciaDePouTheme {
                ProvideWindowInsets(windowInsetsAnimationsEnabled = true) {
                    Surface(color = MaterialTheme.colors.background) {
                        Box(Modifier.navigationBarsWithImePadding().statusBarsPadding(), contentAlignment = Alignment.TopStart) {
                            RegisterScreen()
                        }
                    }
                    // Checked on every recomposition. Once closing is set, finish() runs and no
                    // error dialog is shown.
                    if (vModel.closing)
                        finish()
                    else if (vModel.error.isNotEmpty())
                        // Clearing error on dismiss stops the dialog from being shown again on the
                        // next recomposition.
                        GdpAlertDialog(
                            vModel.error,
                            onDismissRequest = {
                                vModel.error = ""
                            }
                        ).show(this)
                }
            }
        }
    }

    private val vModel : RegisterModel by viewModels()

    @Composable
    fun RegisterScreen()
    {
        Scaffold (
            topBar = {
                GdpActivityToolbar(
                    this,
                    R.drawable.nav_back,
                    colorProfile = true
                )
            },
        ) {
            // Reads the country returned as JSON by the picker screen and stores it in the model
            selectCountryCallback = {
                val data : Intent? = it.data
                val userString: String = data?.extras?.getString("country", null).orEmpty()

                val country: Country? = if (!TextUtils.isEmpty(userString)) {
                    try {
                        // A missing or empty extra, or JSON that fails to parse, leaves country
                        // null and overwrites any earlier selection.
                        Gson().fromJson(userString, object : TypeToken<Country?>() {}.type)
                    } catch (e: Exception) {
                        // The log tag is the simple class name of the result Intent. It is null
                        // when there was no data.
                        Log.e(data?.javaClass?.simpleName, "Error: ${e.localizedMessage}", e)
                        null
                    }
                } else
                    null

                vModel.country = country
            }

            RegisterContent(vModel, contract)
        }
    }

    /**
     * Does nothing until RegisterScreen is composed, so a result that arrives earlier is dropped.
     */
    private var selectCountryCallback : (ActivityResult) -> Unit = {}
    private lateinit var contract: ActivityResultLauncher<Intent>
}
