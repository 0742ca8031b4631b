/*
 * Hosts a product search screen that switches between a text search list and a live barcode
 * scanner, with all state held in ProductSearchModel. The activity's back handling, the toolbar,
 * the result list and the overlay screens (added product, out of stock, image carousel) all read
 * and write that same model. A scanned code starts a new instance of this activity with the code
 * as its "query" extra. The content composable then runs that query once as a search. The barcode
 * view is built once and is paused or resumed on each recomposition according to isScanning, which
 * onPause and back navigation also clear.
 */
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
import android.text.TextUtils
import android.util.Log
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.gdpGrey
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.gdp.composables.GdpSearchBar
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.composables.GdpToolbarCartButton
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Product
import com.alletia.scomposecomponents.components.simpleVerticalScrollbar

class ProductSearchActivity : ComponentActivity() {

	/**
	 * Obtained through viewModels(), so query, results and flags outlive configuration changes
	 * while the composition is rebuilt around them.
	 */
	private val viewModel: ProductSearchModel by viewModels()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// A missing extra becomes "", which ProductSearchContent treats as nothing pending. On
		// recreation this line runs again and sets the pending query from the same intent.
		viewModel.initialQuery = intent.getStringExtra("query") ?: ""

		// Lets content draw behind the system bars; the Box below adds status bar and
		// navigation/IME padding so nothing is hidden under them.
		WindowCompat.setDecorFitsSystemWindows(window, false)
		setContent {
			// Seeded from GdpApplication.cameraBlocked and saved across recreation; passed as
			// MutableState so ScanBarcode can change it.
			val doNotShowRationale = rememberSaveable{ mutableStateOf(GdpApplication.cameraBlocked) }
			val scrollState = rememberLazyListState()
			val searchHistory by getRememberSearchHistory()
			val permissionState = rememberPermissionState(android.Manifest.permission.CAMERA)
			// Built once per composition, so later recompositions reuse the same view,
			// CaptureManager and callback instead of opening the camera again.
			val barcodeView = remember {
				val view = CompoundBarcodeView(this)
				val activity = view.context as Activity
				val capture = CaptureManager(activity, view)
				capture.initializeFromIntent(intent, null)
				view.setStatusText("")
				capture.decode()
				// decodeContinuous reports every detected code, so the scanSuccessful flag lets
				// only the first result through until it is reset.
				view.decodeContinuous(object: BarcodeCallback {
					override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) { }
					override fun barcodeResult(result: BarcodeResult?) {
						if(viewModel.scanSuccessful)
							return

						viewModel.scanSuccessful = true
						// If the result or its text is null, scanSuccessful stays true and later
						// scans are ignored until back navigation clears it while scanning.
						result?.text?.let {  barcodeResultValue ->
							startActivity(Intent(this@ProductSearchActivity, ProductSearchActivity::class.java).apply {
								putExtra("query", barcodeResultValue)
							})
							// Resetting both flags lets this instance's scanner be used again on
							// return; isScanning false also pauses the camera on the next
							// recomposition.
							viewModel.scanSuccessful = false
							viewModel.isScanning.value = false
						}
					}
				})
				view
			}

			// The camera is only touched once permission is granted. Because this runs on every
			// recomposition, changing isScanning anywhere pauses or resumes the view.
			if(permissionState.hasPermission){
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
									// Opens this app's system details page so the user can grant
									// the camera permission; any failure to start it is logged
									// instead of crashing.
									try {
										val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
										val uri: Uri = Uri.fromParts("package", this@ProductSearchActivity.packageName, null)
										intent.data = uri
										this@ProductSearchActivity.startActivity(intent)
									}catch (e: Exception){
										// The log tag is the simple class name of the Box scope
										// receiver.
										elog(e, this@Box.javaClass.simpleName)
									}
								}
							)
						}
					}
				}
			}

			// Checked on each recomposition while error is non-empty; the non-cancelable dialog's
			// action clears error, which stops it being shown again.
			if(viewModel.error.isNotEmpty()){
				viewModel.error.alertDialog(this@ProductSearchActivity, cancelable = false, action = { viewModel.error = "" })
			}
		}
	}

	/**
	 * Stopping scanning here pauses the barcode view through the recomposition check, so the
	 * camera is not left running in the background.
	 */
	override fun onPause() {
		super.onPause()
		viewModel.isScanning.value = false
	}

	override fun onBackPressed() {
		// Back closes one layer at a time, in this order: out-of-stock overlay, scanner,
		// added-product screen, then the activity. For example, while scanning with nothing else
		// open, the first back returns to the list and resets scanSuccessful, and a second back
		// finishes.
		when{
			viewModel.isShowingOutOfStock.value -> viewModel.isShowingOutOfStock.value = false
			viewModel.isScanning.value -> {
				viewModel.isScanning.value = false
				viewModel.scanSuccessful = false
			}
			viewModel.isAdded.value -> viewModel.isAdded.value = false
			else -> {
				super.onBackPressed()
				// Passing 0, 0 removes the exit animation when the activity finishes.
				@Suppress("DEPRECATION")
				overridePendingTransition(0, 0)
			}
		}
	}

	/**
	 * Lays the scanner-or-list switch and the two product overlays inside a bottom-aligned Box
	 * under the toolbar. The image carousel comes after the Scaffold so it covers everything,
	 * toolbar included.
	 */
	@Composable
	fun ProductSearchScreen(
		scrollState: LazyListState,
		searchHistory: List<String>,
		barcodeView: CompoundBarcodeView,
		doNotShowRationale: MutableState<Boolean>,
		navigateToSettingsScreen: () -> Unit
	) {
		Scaffold(
			topBar = { ProductSearchToolbar(viewModel = viewModel, onHomePressed = { onBackPressed() }) },
			content = {
				Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
					// Keyed on isScanning: switching to the scanner uses
					// simpleEnterTransition(350) and switching back uses
					// simpleExitTransition(500).
					AnimatedContent(targetState = viewModel.isScanning.value,
						transitionSpec = {
							if (targetState) simpleEnterTransition(350)
							else simpleExitTransition(500)
						}) {
						// Both branches get the same model, so a search query and its results are
						// still there after returning from the scanner.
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
			// A black full-screen backdrop shown only while openedImageCarousel is set.
			Box(modifier = Modifier
				.fillMaxSize()
				.background(Color.Black),
				contentAlignment = Alignment.TopStart
			){
				// The pager's close action clears openedImageCarousel, which fades the whole
				// overlay out.
				viewModel.openedImageCarousel?.DrawImagePager { viewModel.openedImageCarousel = null }
			}
		}
	}
}

@Composable
fun ProductSearchToolbar(viewModel: ProductSearchModel, onHomePressed: () -> Unit) {
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current

    GdpToolbar(
        homeIcon = R.drawable.nav_back,
        title = stringResource(R.string.search_title),
        onHomePressed = onHomePressed
    ) {
        // The scan button is hidden while the scanner is showing, so scanning can only be left
        // through back or home.
        if (!viewModel.isScanning.value) {
            IconButton(onClick = ProductSearchToolbarScanAction(focusManager, viewModel), content = ProductSearchActivityLambdas.scanIcon)
        }

        // The cart button's action is built from the model and is always shown, unlike the scan
        // button.
        GdpToolbarCartButton(onOpenCart = ProductSearchClearProductAction(viewModel))
    }
}

@Composable
fun ProductSearchContent(scrollState: LazyListState, viewModel: ProductSearchModel, searchHistory: List<String>) {
    val context = LocalContext.current
    Column(modifier = Modifier.fillMaxWidth()) {
        // GdpSearchBar returns a callable, stored as doSearch and reused for the initial query and
        // for history rows. onSearch records the submitted query in itemsFromQuery, shows the
        // loader and clears results. It then resets paging to 1, marks the search incomplete and
        // requests page 1 from Datamanager with a callback bound to this model.
        val doSearch = GdpSearchBar(modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp),
                                    hint = context.getString(R.string.home_placeholder_search),
                                    value = viewModel.query,
                                    onSearch = {
                                        viewModel.itemsFromQuery = viewModel.query
                                        viewModel.searching = true
                                        viewModel.items = emptyList()
                                        viewModel.currentPage.value = 1
                                        viewModel.searchCompleted = false
                                        Datamanager.searchProducts(viewModel.query, viewModel.currentPage.value, ProductSearchDoSearchCallback(viewModel, it, context))
                                    },
                                    onValueChange = { q ->
                                        viewModel.query = q
                                        if (q.isEmpty()) {
                                            // Emptying the field restores the idle state: no
                                            // query, no loader, no results, page 1. The history
                                            // list below then reappears.
                                            viewModel.itemsFromQuery = ""
                                            viewModel.searching = false
                                            viewModel.items = emptyList()
                                            viewModel.currentPage.value = 1
                                            viewModel.searchCompleted = true
                                        }
                                    })

        // Run the pending initial query once, then clear it
        if (viewModel.initialQuery.isNotEmpty()) {
            viewModel.query = viewModel.initialQuery
            // Clearing this before doSearch matters: the search changes state and recomposes this
            // function, and a still-set initialQuery would start another search on each pass.
            viewModel.initialQuery = ""
            doSearch()
        }
        val keyboardController = LocalSoftwareKeyboardController.current

        // The branches are checked in order: a running search shows only the loader, even if old
        // items exist. Empty results then split on whether a query was submitted. Any results show
        // the list.
        when {
            viewModel.searching -> {
                GdpLoadingAnimation()
            }
            viewModel.items.isEmpty() -> {
                // No submitted query means the user has not searched yet, so the remembered search
                // history is offered instead of a message.
                if (viewModel.itemsFromQuery.isEmpty()) {
                    LazyColumn(modifier = Modifier
                        .padding(top = 4.dp)
                        .fillMaxWidth()
                        .weight(1f)) {
                        // Each row receives the whole history list and draws the entry at its index.
                        itemsIndexed(searchHistory) { index, item ->
                            SearchHistoryItemContent(searchHistory, keyboardController, viewModel, doSearch)(this, index)
                        }
                    }
                }
                else {
                    // Equal weights above and below the message centre it vertically in the
                    // remaining space.
                    Spacer(Modifier.weight(1f))
                    Text(text = stringResource(if (viewModel.itemsFromQuery.isEmpty()) R.string.search_initial_hint
                    else R.string.search_nodata),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        color = gdpGrey,
                        fontSize = 16.sp,
                        textAlign = TextAlign.Center)
                    Spacer(Modifier.weight(1f))
                }
            }
            else -> {
                // Uses the scroll state remembered by the activity, so the scrollbar and the list
                // position follow the same state across recompositions.
                LazyColumn(modifier = Modifier
                    .padding(top = 4.dp)
                    .fillMaxWidth()
                    .weight(1f)
                    .simpleVerticalScrollbar(scrollState, 4.dp, gdpMarineBlue),
                    state = scrollState) {
                    // As with history, each row receives the full items list and draws the product at
                    // its index.
                    itemsIndexed(viewModel.items) { index, item ->
                        ProductSearchItemContent(viewModel.items, viewModel, context)(this, index)
                    }
                }

                // A lighter indicator shown over the visible list while silentSearching is true,
                // unlike the full loader, which replaces the list.
                AnimatedVisibility(visible = viewModel.silentSearching, content = ProductSearchActivityLambdas.searchingIndicator)
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun SearchPreview() {
    // A fresh model with default values, so the preview shows the idle search screen with one
    // history entry.
    val model = ProductSearchModel()
    val state = rememberLazyListState()
    Surface(color = MaterialTheme.colors.background) {
        Column {
            ProductSearchToolbar(model, SearchPreviewEmptyAction)
            ProductSearchContent(state, model, mutableListOf("vasos"))
        }
    }
}

@Preview(showBackground = true)
@Composable
fun ProductPreview() {
    // A full sample product record used only to render a card in the preview.
    val json = "{\"itemId\":\"105.35\",\"itemName\":\"MANTELINES OFFSET 'ART NOUVEAU' 70 G/M2 31x43 CM CUATRICROMÍA PAPEL (2000 UNID.)\",\"description\":\"Si usted es de los que quieren dar un toque diferente a su mesa y apuesta por la practicidad, este es su producto. Además de la importante función de proteger, los mantelines le permiten decorar aportando un toque de personalidad y con diseños exclusivos para cada mesa. Al mismo tiempo, este producto de un solo uso le ofrece una mayor comodidad de servicio a un precio y calidad óptimos.\\nEn este caso el material utilizado es el papel offset de 70 g/m2, con calidad fotográfica. Van provistos de un gofrado en continuo que realza la buena presentación del producto y se sirven con una cómoda bandeja de micro canal. Puede escoger entre más de treinta diseños diferentes, divertidos y elegantes.\",\"material\":\"PAPEL\",\"colour\":\"CUATRICROMÍA\",\"size\":\"31x43 CM\",\"grammage\":\"70 G/M2\",\"capacity\":\"\",\"imagesURL\":[\"http://images.example/AppGdpWebSvc/ImgHandler.ashx?itemId=105.35&categoryId=IMG-MAIN&width=400&height=400\"],\"retailUnitId\":\"CAJA\",\"lowestQty\":1.0,\"multipleQty\":1.0,\"itemPrice\":98.0,\"IsNew\":0,\"AltItemId\":\"\",\"FirstDlvDate\":\"1900-01-01T00:00:00\",\"itemSpecialPrice\":98.0,\"stock\":0,\"quantity\":2000,\"itemSpecs\":{\"applications\":{\"translation\":\"Usos\",\"values\":[{\"id\":\"RecyclableProduct\",\"translated\":\"Reciclable\"},{\"id\":\"Biodegradable\",\"translated\":\"Biodegradable\"}]},\"certificates\":{\"translation\":\"Certificados\",\"values\":[{\"id\":\"Biodegradable\",\"translated\":\"Biodegradable\"},{\"id\":\"FoodSector\",\"translated\":\"Apto para contacto con alimentos\"},{\"id\":\"ISO9001\",\"translated\":\"ISO 9001\"},{\"id\":\"SanitaryRegistration\",\"translated\":\"Registro Sanitario Empresas Alimentarias\"},{\"id\":\"GoodManufPractices\",\"translated\":\"Buenas prácticas de fabricación\"},{\"id\":\"REACHConformity\",\"translated\":\"Reglamento REACH\"},{\"id\":\"PEFCCode\",\"translated\":\"Código PEFC\",\"value\":\"\"}]},\"others\":{\"translation\":\"Otros\",\"values\":[{\"id\":\"GPInventColorName\",\"translated\":\"Color\",\"value\":\"CUATRICROMÍA\"},{\"id\":\"GPGrammageName\",\"translated\":\"Gramaje\",\"value\":\"70 G/M2\"},{\"id\":\"GPInventSizeName\",\"translated\":\"Tamaño\",\"value\":\"31x43 CM\"},{\"id\":\"GPInventMaterialName\",\"translated\":\"Material\",\"value\":\"PAPEL\"},{\"id\":\"SGAPackageQtyperUnit\",\"translated\":\"Cantidad por paquete\",\"value\":\"500 UNID.\"},{\"id\":\"SGAPackageWeight\",\"translated\":\"Peso paquete (kg)\",\"value\":\"5,20\"},{\"id\":\"SGABoxQtyperUnit\",\"translated\":\"Cantidad por caja\",\"value\":\"2000 UNID.\"},{\"id\":\"SGABoxWeight\",\"translated\":\"Peso caja (kg)\",\"value\":20.8},{\"id\":\"ProductLine\",\"translated\":\"Línea de producto\",\"value\":\"'ART NOUVEAU'\"},{\"id\":\"UnitWeight\",\"translated\":\"Peso de una unidad (g)\",\"value\":9.4},{\"id\":\"packsPerBox\",\"translated\":\"Paquetes/caja\",\"value\":4}]}},\"Compatibilities\":[],\"MainCatalog\":\"HOS\",\"MainCatalogPage\":30,\"ProductLine\":\"'ART NOUVEAU'\",\"MultiLineDisc\":\"FP\",\"PackagesPerBox\":4}"

    var prod: Product? = null
    // If Gson fails to parse, the error is logged and prod stays null, so the preview draws
    // nothing instead of failing.
    if (!TextUtils.isEmpty(json)) {
        try {
            // The anonymous TypeToken subclass keeps the Product type so Gson can build the object
            // from the JSON.
            prod = Gson().fromJson(json, object : TypeToken<Product>() {}.type)
        } catch (e: Exception) {
            Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
        }
    }

    // Only the first two flags and the handlers vary the card; no order line and no-op handlers keep
    // the preview free of navigation or cart actions.
    prod?.DrawCard(false, false, null, purchaseEnabled = false, requestStock = PreviewNoOpRequestStock, onProductLineClicked = PreviewNoOpProductLineClick, onAdd = PreviewNoOpAdd)
}
