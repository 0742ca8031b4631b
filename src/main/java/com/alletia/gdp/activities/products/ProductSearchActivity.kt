package com.alletia.gdp.activities.products

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.core.view.WindowCompat
import com.google.accompanist.insets.ProvideWindowInsets
import com.google.accompanist.insets.navigationBarsWithImePadding
import com.google.accompanist.insets.statusBarsPadding
import com.google.accompanist.permissions.rememberPermissionState
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.CompoundBarcodeView
import com.alletia.gdp.ScanBarcode
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.ProductAddedScreen
import com.alletia.gdp.composables.ProductOutOfStockScreen
import com.alletia.gdp.objects.GdpApplication
import com.alletia.gdp.objects.getRememberSearchHistory
import com.alletia.scomposecomponents.components.simpleEnterTransition
import com.alletia.scomposecomponents.components.simpleExitTransition
import com.alletia.skotlinextensions.alertDialog
import com.alletia.skotlinextensions.elog

class ProductSearchActivity : ComponentActivity() {

	private val viewModel: ProductSearchModel by viewModels()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// A missing extra becomes an empty query, so a plain launch starts with no search text.
		viewModel.setInitialQuery(intent.getStringExtra("query") ?: "")

		// Content draws behind the system bars; the insets padding below keeps it clear of the
		// status bar, navigation bar and keyboard.
		WindowCompat.setDecorFitsSystemWindows(window, false)
		setContent {
			// Seeded from the application-wide camera block flag and kept across configuration
			// changes.
			val doNotShowRationale = rememberSaveable{ mutableStateOf(GdpApplication.cameraBlocked) }
			val scrollState = rememberLazyListState()
			val searchHistory by getRememberSearchHistory()
			val permissionState = rememberPermissionState(android.Manifest.permission.CAMERA)
			// Built once per composition lifetime: the capture manager and continuous callback are
			// wired up a single time, and the same view is reused across recompositions.
			val barcodeView = remember {
				val view = CompoundBarcodeView(this)
				val activity = view.context as Activity
				val capture = CaptureManager(activity, view)
				capture.initializeFromIntent(intent, null)
				view.setStatusText("")
				capture.decode()
				view.decodeContinuous(object: BarcodeCallback {
					override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) { }
					override fun barcodeResult(result: BarcodeResult?) {
						// Continuous decoding keeps delivering results after the first hit; this
						// flag makes only the first one open a search until it is reset.
						if(viewModel.scanSuccessful)
							return

						viewModel.scanSuccessful = true
						result?.text?.let {  barcodeResultValue ->
							startActivity(Intent(this@ProductSearchActivity, ProductSearchActivity::class.java).apply {
								putExtra("query", barcodeResultValue)
							})
							// Reset right after launching so that, on returning to this screen, a
							// fresh scan can be accepted again.
							viewModel.scanSuccessful = false
							viewModel.isScanning.value = false
						}
					}
				})
				view
			}

			// The camera is only paused or resumed once permission is granted; without it the view
			// is left untouched.
			if(permissionState.hasPermission){
				// Runs on every recomposition, so the camera state follows isScanning, which
				// onPause and back navigation also set to false.
				if (!viewModel.isScanning.value) barcodeView.pause() else barcodeView.resume()
			}
			GarciaDePouTheme {
				ProvideWindowInsets(windowInsetsAnimationsEnabled = true) {
					Surface(
						color = MaterialTheme.colors.background
					) {
						Box(
							modifier = Modifier
								.navigationBarsWithImePadding()
								.statusBarsPadding(),
							contentAlignment = Alignment.TopStart
						) {
							ProductSearchScreen(
								scrollState,
								searchHistory,
								barcodeView,
								doNotShowRationale,
								{
									// Opening the app details settings page can fail on some
									// devices; the failure is logged instead of crashing.
									try {
										val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
										val uri: Uri = Uri.fromParts("package", this@ProductSearchActivity.packageName, null)
										intent.data = uri
										this@ProductSearchActivity.startActivity(intent)
									}catch (e: Exception){
										elog(e, this@Box.javaClass.simpleName)
									}
								}
							)
						}
					}
				}
			}

			// The dialog cannot be cancelled, and the error is cleared only from its positive
			// button, which stops it from showing again on recomposition.
			if(viewModel.error.isNotEmpty()){
				viewModel.error.alertDialog(this@ProductSearchActivity, cancelable = false, positiveCallback = { viewModel.error = "" })
			}
		}
	}

	override fun onPause() {
		super.onPause()
		viewModel.isScanning.value = false
	}

	/**
	 * Back closes the topmost overlay first: out of stock, then the scanner, then the added
	 * product, and only then leaves the activity.
	 */
	override fun onBackPressed() {
		when{
			viewModel.isShowingOutOfStock.value -> viewModel.isShowingOutOfStock.value = false
			viewModel.isScanning.value -> {
				viewModel.isScanning.value = false
				// Leaving the scanner also clears the scan flag so that the next scan is not
				// ignored.
				viewModel.scanSuccessful = false
			}
			viewModel.isAdded.value -> viewModel.isAdded.value = false
			else -> {
				super.onBackPressed()
				@Suppress("DEPRECATION")
				overridePendingTransition(0, 0)
			}
		}
	}

	@Composable
	fun ProductSearchScreen(
		scrollState: LazyListState,
		searchHistory: List<String>,
		barcodeView: CompoundBarcodeView,
		doNotShowRationale: MutableState<Boolean>,
		navigateToSettingsScreen: () -> Unit
	) {
		Scaffold(
			topBar = { ProductSearchToolbar(vm = viewModel, onBackPressed = { onBackPressed() }) },
			content = {
				Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
					// The scanner enters in 350 ms and leaves in 500 ms.
					AnimatedContent(targetState = viewModel.isScanning.value,
						transitionSpec = {
							if (targetState) simpleEnterTransition(350)
							else simpleExitTransition(500)
						}) {
						if (it) ScanBarcode(viewModel.isScanning, barcodeView, doNotShowRationale, navigateToSettingsScreen)
						else ProductSearchContent(scrollState, viewModel, searchHistory)
					}

					//Added product Drawable
					ProductAddedScreen(viewModel.isAdding, viewModel.isAdded, viewModel.product) { viewModel.product = null }

					//Out of stock Drawable
					ProductOutOfStockScreen(viewModel.isShowingOutOfStock, viewModel.outOfStockProduct){ viewModel.error = it }
				}
			}
		)

		//Carousel of product Screen
		AnimatedVisibility(viewModel.openedImageCarousel != null, enter = fadeIn(), exit = fadeOut()) {
			Box(modifier = Modifier
				.fillMaxSize()
				.background(Color.Black),
				contentAlignment = Alignment.TopStart
			){
				// The carousel is drawn over everything on black, and closing it clears
				// openedImageCarousel, which hides this layer.
				viewModel.openedImageCarousel?.DrawImagePager { viewModel.openedImageCarousel = null }
			}
		}
	}
}
