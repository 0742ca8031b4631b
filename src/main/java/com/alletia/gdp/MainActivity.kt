package com.alletia.gdp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.PermissionState
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.CompoundBarcodeView
import com.alletia.gdp.activities.products.ProductDetailActivity
import com.alletia.gdp.activities.products.ProductSearchActivity
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.objects.GdpApplication
import com.alletia.gdp.objects.GdpPreferences
import com.alletia.gdp.objects.getRememberLanguage
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.negative

class MainActivity : ComponentActivity() {

    private val viewModel by viewModels<MainViewModel>()

    private fun checkDeepLinking(intent: Intent?) {
        if (intent != null) {
            val data: Uri? = intent.data
            if (data != null) {
                try {
                    // A missing or empty "id" parameter opens nothing and the activity just shows
                    // its main screen.
                    val productId: String = data.getQueryParameter("id") ?: ""
                    if (productId.isNotEmpty()) {
                        val detailIntent = Intent(this, ProductDetailActivity::class.java).apply {
                            putExtra("productId", productId)
                        }
                        startActivity(detailIntent)
                    }
                }
                catch (e: Exception) {
                    // Any failure reading the link is logged and swallowed so a malformed link
                    // cannot stop the activity from starting.
                    elog(e, javaClass.simpleName ?: "Unknown")
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        this.checkDeepLinking(intent)
    }

    @OptIn(ExperimentalPermissionsApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Handles a link that launched the activity; links arriving while it is already running
        // come through onNewIntent instead.
        this.checkDeepLinking(this.intent)

        GdpPreferences.initAppLanguage(this)

        setContent {

            val locale = getRememberLanguage()

            val cameraPermissionState : PermissionState = rememberPermissionState(
                permission = Manifest.permission.CAMERA
            )

            // Seeded from the application-wide blocked flag and kept across configuration changes
            // through rememberSaveable.
            val doNotShowRationale = rememberSaveable{
                mutableStateOf(GdpApplication.cameraBlocked)
            }

            // Built once per composition and reused, so the capture manager and continuous decode
            // callback are set up a single time rather than on every recomposition.
            val view =  remember {
                CompoundBarcodeView(this).apply {
                    val capture = CaptureManager(this.context as Activity, this)
                    capture.initializeFromIntent(intent, null)
                    this.setStatusText("")
                    capture.decode()
                    this.decodeContinuous(object : BarcodeCallback {
                        override fun barcodeResult(result: BarcodeResult?) {
                            // Guards against the continuous decoder firing again for the same code
                            // before the search screen opens; without it one scan could launch
                            // several searches.
                            if (viewModel.scanSuccessful) {
                                return
                            }
                            // Set before any work so later callbacks return early; it is only
                            // reset when a non-null barcode was handed on, so a null result or
                            // null text leaves scanning blocked until the view model clears the
                            // flag.
                            viewModel.scanSuccessful = true

                            result?.let {

                                val barcode: String? = it.text
                                if (barcode != null) {
                                    this@MainActivity.startActivity(
                                        Intent(this@MainActivity, ProductSearchActivity::class.java).apply{
                                            putExtra("query", barcode)
                                        }
                                    )

                                    // Reset after starting the search so the next scan is
                                    // accepted, and scanning is switched off so the camera pauses
                                    // on the next recomposition.
                                    viewModel.scanSuccessful = false
                                    viewModel.isScanning.value = false
                                }
                            }
                        }

                        override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {}
                    })

                }
            }

            // Resume or pause is only applied once camera permission is granted; before that the
            // view is left untouched.
            if (cameraPermissionState.hasPermission) {
                if (viewModel.isScanning.value) {
                    view.resume()
                }
                else {
                    view.pause()
                }
            }

            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background)
                {
                    MainScreen(locale.value, view, doNotShowRationale)
                }
            }
        }

    }

    override fun onBackPressed() {
        // Back closes the categories first, then stops scanning, and only leaves the activity when
        // neither is showing.
        if (viewModel.categoriesVisible) {
            viewModel.categoriesVisible = false
        }
        else if (viewModel.isScanning.value) {
            viewModel.isScanning.value = false
        }
        else {
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume so data changed on other screens, such as login state, is
        // shown on return.
        viewModel.refreshData()
    }

    @Composable
    fun MainScreen(locale: String, compoundBarcodeView: CompoundBarcodeView, doNotShowRationale: MutableState<Boolean>) {

        val isLoggedIn = GdpPreferences.mutableIsLoggedIn
        val systemUiController = rememberSystemUiController()
        val context = LocalContext.current

        // White status bar with dark icons
        systemUiController.setStatusBarColor(
            color = Color.White,
            darkIcons = true
        )

        Scaffold(
            topBar = {
                MainToolbar(viewModel, isLoggedIn=isLoggedIn.value, locale=locale) {
                    AlertDialog.Builder(context)
                        .setTitle(R.string.language_title)
                        .setItems(R.array.languages_names) { _, idx: Int ->
                            GdpPreferences.initAppLanguage(this@MainActivity,resources.getStringArray(
                                R.array.languages_values
                            )[idx] )

                            // Reloads data so it follows the newly chosen language.
                            viewModel.refreshData()
                        }
                        .negative(android.R.string.cancel)
                        .show()
                }
            },
            content = {
                MainContent(activity=this, viewModel, compoundBarcodeView, doNotShowRationale) {
                    // Open this app's system settings screen
                    try {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        // A "package:" URI for this app opens its own details page, where a
                        // blocked camera permission can be granted by hand.
                        val uri: Uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        startActivity(intent)
                    }
                    catch (e: Exception) {
                        elog(e, javaClass.simpleName ?: "Unknown")
                    }
                }

            }
        )
    }
}
