package com.alletia.gdp

import android.Manifest
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.with
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberPermissionState
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.journeyapps.barcodescanner.CompoundBarcodeView
import com.alletia.gdp.activities.ProfileActivity
import com.alletia.gdp.activities.WelcomeActivity
import com.alletia.gdp.activities.products.ProductSearchActivity
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpBorderButton
import com.alletia.gdp.composables.GdpButton
import com.alletia.gdp.composables.GdpSearchBar
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.composables.GdpToolbarCartButton
import com.alletia.gdp.objects.GdpApplication
import com.alletia.scomposecomponents.components.simpleVerticalScrollbar
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

@Composable
fun MainToolbar(
    viewModel: MainViewModel,
    loggedIn: Boolean,
    language: String,
    pickLanguage: () -> Unit) {
    val context = LocalContext.current
    GdpToolbar(
        iconRes = if (viewModel.isScanning.value) R.drawable.nav_back
        else if (loggedIn) R.drawable.nav_perfil_logged
        else R.drawable.nav_perfil_not_logged,
        showLogo = true,
        onIconClick = {
            if (viewModel.isScanning.value) {
                viewModel.isScanning.value = false
            } else if (loggedIn) {
                context.startActivity(Intent(context, ProfileActivity::class.java), null)
            } else {
                context.startActivity(Intent(context, WelcomeActivity::class.java), null)
            }
        },
        showTitle = false
    ) {
        // The language picker only appears for logged-out users. The label is the language code
        // upper-cased, for example "ca" becomes "CA".
        if (!loggedIn) {
            IconButton(onClick = { pickLanguage() }) {
                Text(
                    text = language.uppercase(),
                    color = gdpMarineBlue,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        GdpToolbarCartButton()
    }
}

@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun ScanBarcode(
    isScanning: MutableState<Boolean>,
    compoundBarcodeView: CompoundBarcodeView?,
    doNotShowRationale: MutableState<Boolean>,
    navigateToSettingsScreen: () -> Unit) {
    // A null scanner view means scanning cannot start, so the flag is reset, which makes
    // MainContent switch back to MainView. This write happens during composition, so it takes
    // effect on the next recomposition.
    if (compoundBarcodeView == null) {
        isScanning.value = false
    } else {
        val cameraPermissionState = rememberPermissionState(Manifest.permission.CAMERA)
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The three branches give three states: granted shows the live scanner; requested but
            // no longer eligible for a rationale counts as permanently denied; anything else shows
            // the in-app prompt, unless the user declined it here.
            if (cameraPermissionState.hasPermission) {
                // The factory returns the same CompoundBarcodeView instance supplied by the
                // caller, so the caller owns its lifecycle (resume/pause) and this composable only
                // hosts it.
                AndroidView(
                    factory = { compoundBarcodeView },
                    modifier = Modifier.fillMaxSize()
                )
            } else if (!cameraPermissionState.shouldShowRationale && cameraPermissionState.permissionRequested) {
                // Permission permanently denied: only the system settings can grant it now
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Image(painterResource(R.drawable.camera_bloquejada), contentDescription = null)
                    Spacer(Modifier.height(24.dp))
                    Text(
                        text = stringResource(R.string.camera_permissions_title),
                        color = gdpMarineBlue,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = stringResource(R.string.camera_denied),
                        color = gdpMarineBlue,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(32.dp))
                    GdpButton(stringResource(R.string.camera_settings).uppercase()) {
                        navigateToSettingsScreen()
                    }
                }
            } else {
                // doNotShowRationale belongs to the caller, so the in-app refusal can outlive this
                // composable; MainPreview keeps it with rememberSaveable.
                if (doNotShowRationale.value) {
                    // The user chose not to be asked for the camera again
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Image(painterResource(R.drawable.escaner_no_disponible), contentDescription = null)
                        Spacer(Modifier.height(24.dp))
                        Text(
                            text = stringResource(R.string.camera_blocked),
                            color = gdpMarineBlue,
                            fontSize = 16.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                } else {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Image(painterResource(R.drawable.camera_permis), contentDescription = null)
                        Spacer(Modifier.height(24.dp))
                        Text(
                            text = stringResource(R.string.camera_permissions_title),
                            color = gdpMarineBlue,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(12.dp))
                        Text(
                            text = stringResource(R.string.camera_permissions),
                            color = gdpMarineBlue,
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(32.dp))
                        GdpButton(stringResource(R.string.camera_permissions_ok).uppercase()) {
                            cameraPermissionState.launchPermissionRequest()
                        }
                        Spacer(Modifier.height(16.dp))
                        // Declining here never asks the system. It only records the choice in
                        // GdpApplication.cameraBlocked and in the caller's state, so the system
                        // permission prompt is never launched from this path.
                        GdpBorderButton(stringResource(R.string.camera_permissions_block).uppercase()) {
                            GdpApplication.cameraBlocked = true
                            doNotShowRationale.value = true
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun MainView(activity: ComponentActivity? = null, viewModel: MainViewModel) {
    val context = LocalContext.current
    with(context) {
        val refreshing by viewModel.isRefreshing
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier
                    .height(IntrinsicSize.Max)
                    .padding(start = 0.dp, top = 12.dp, bottom = 6.dp)
            ) {
                Image(
                    painter = painterResource(R.drawable.nav_menu),
                    contentDescription = stringResource(R.string.main_categories),
                    modifier = Modifier
                        .width(60.dp)
                        .fillMaxHeight()
                        .padding(end = 4.dp)
                        .clickable { viewModel.toggleCategories() },
                    contentScale = ContentScale.Inside
                )
                // The bar is read-only and only opens ProductSearchActivity. Passing 0, 0 to
                // overridePendingTransition removes the transition animation, and it is skipped
                // when activity is null.
                GdpSearchBar(
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .weight(1f),
                    placeholder = stringResource(R.string.home_placeholder_search),
                    readOnly = true,
                    onClick = {
                        startActivity(Intent(this@with, ProductSearchActivity::class.java), null)
                        activity?.overridePendingTransition(0, 0)
                    }
                )
                // scanSuccessful is cleared before scanning starts, so each scan session begins
                // without the previous result.
                IconButton(
                    onClick = {
                        viewModel.scanSuccessful = false
                        viewModel.isScanning.value = true
                    },
                    modifier = Modifier
                        .fillMaxHeight()
                        .aspectRatio(1f)
                ) {
                    Image(painterResource(R.drawable.nav_scan), contentDescription = null)
                }
            }
            AnimatedVisibility(
                visible = viewModel.categoriesVisible,
                enter = expandVertically(
                    animationSpec = spring(dampingRatio = 0.75f, stiffness = 400f),
                    expandFrom = Alignment.Top
                ),
                exit = shrinkVertically(
                    animationSpec = tween(500),
                    shrinkTowards = Alignment.Top
                )
            ) {
                val categoriesScrollState = rememberLazyListState()
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .simpleVerticalScrollbar(categoriesScrollState, 4.dp, gdpMarineBlue),
                    state = categoriesScrollState
                ) {
                    itemsIndexed(viewModel.getCategories()) { index: Int, item: CategoryObject ->
                        CategoryItem(
                            category = item,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // The categories panel is collapsed before navigating, so it
                                    // is already closed when the user returns.
                                    viewModel.toggleCategories()
                                    activity?.startActivity(Intent(
                                        activity,
                                        CategoryActivity::class.java
                                    ).apply {
                                        // The category travels to CategoryActivity as a JSON
                                        // string. CategoryObject must stay serializable, and the
                                        // receiver must decode it with a matching schema.
                                        putExtra(AppConstants.EXTRA_CATEGORY,
                                            Json.encodeToString(item))
                                    })
                                }
                        )
                    }
                }
            }
            val mainScrollState = rememberLazyListState()
            // rememberSwipeRefreshState is keyed on the view model's isRefreshing, so the spinner
            // stays visible until refreshData clears that flag.
            SwipeRefresh(
                state = rememberSwipeRefreshState(refreshing),
                onRefresh = { viewModel.refreshData() },
                modifier = Modifier.fillMaxSize(),
                indicator = { state, trigger ->
                    SwipeRefreshIndicator(state, trigger, contentColor = gdpMarineBlue)
                }
            ) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .simpleVerticalScrollbar(mainScrollState, 4.dp, gdpMarineBlue),
                    state = mainScrollState
                ) {
                    // Trending products and brands render only after categories load; until then
                    // the list shows just a progress indicator.
                    if (viewModel.isCategoriesLoaded()) {
                        item {
                            Text(
                                text = stringResource(R.string.main_trending_products),
                                fontWeight = FontWeight.ExtraBold,
                                color = gdpMarineBlue,
                                modifier = Modifier.padding(12.dp)
                            )
                            LazyRow(
                                horizontalArrangement = Arrangement.Start
                            ) {
                                itemsIndexed(viewModel.getTrendingProducts()) { index: Int, item: ProductObject ->
                                    DefaultProductItem(
                                        product = item,
                                        Modifier
                                            .padding(start = 12.dp)
                                            .wrapContentHeight()
                                            .fillMaxWidth()
                                            .clickable {
                                                val intent = Intent(
                                                    context,
                                                    ProductActivity::class.java
                                                ).apply {
                                                    // The product travels as JSON in the same way, so
                                                    // ProductObject must stay serializable.
                                                    putExtra(AppConstants.EXTRA_PRODUCT,
                                                        Json.encodeToString(item))
                                                }
                                                context.startActivity(intent)
                                            }
                                    )
                                    // Each item has only start padding, so a trailing 12 dp spacer
                                    // after the last item gives the row matching end padding. For
                                    // example, with 5 items it is added at index 4.
                                    // getTrendingProducts is called again for each item to get the
                                    // size.
                                    if (index == viewModel.getTrendingProducts().size - 1) {
                                        Spacer(Modifier.width(12.dp))
                                    }
                                }
                            }
                        }
                        item {
                            Text(
                                text = stringResource(R.string.main_brands_title),
                                fontWeight = FontWeight.ExtraBold,
                                color = gdpMarineBlue,
                                modifier = Modifier.padding(12.dp)
                            )
                            LazyRow(
                                horizontalArrangement = Arrangement.Start
                            ) {
                                itemsIndexed(viewModel.getBrands()) { index: Int, item: BrandObject ->
                                    BrandItem(
                                        brand = item,
                                        Modifier
                                            .padding(start = 12.dp)
                                            .wrapContentHeight()
                                            .fillMaxWidth()
                                    )
                                    // This is the same trailing 12 dp spacer as for trending
                                    // products, sized from getBrands.
                                    if (index == viewModel.getBrands().size - 1) {
                                        Spacer(Modifier.width(12.dp))
                                    }
                                }
                            }
                        }
                    } else {
                        item {
                            CircularProgressIndicator()
                        }
                    }
                }
            }
        }
    }
}

@OptIn(ExperimentalAnimationApi::class)
@Composable
fun MainContent(
    activity: ComponentActivity? = null,
    viewModel: MainViewModel,
    compoundBarcodeView: CompoundBarcodeView?,
    doNotShowRationale: MutableState<Boolean>,
    navigateToSettingsScreen: () -> Unit) {
    Box(modifier = Modifier.fillMaxSize()) {
        // The whole screen cross-fades between scanner and main view whenever isScanning changes.
        // The scanning lambda parameter, not the live flag, picks the branch, so the outgoing
        // content keeps its state during the fade.
        AnimatedContent(
            targetState = viewModel.isScanning.value,
            transitionSpec = { fadeIn() with fadeOut() }
        ) { scanning ->
            when (scanning) {
                true -> ScanBarcode(
                    viewModel.isScanning,
                    compoundBarcodeView,
                    doNotShowRationale,
                    navigateToSettingsScreen
                )
                false -> MainView(activity, viewModel)
            }
        }
    }
}

@ExperimentalComposeUiApi
@Preview
@Composable
fun MainPreview() {
    // The preview builds a fresh MainViewModel and passes a null scanner view, so the scan branch
    // would immediately reset isScanning.
    val mainViewModel: MainViewModel = MainViewModel()
    val doNotShowRationale = rememberSaveable { mutableStateOf(false) }

    // A surface container using the 'background' color from the theme
    Surface(color = MaterialTheme.colors.background) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The toolbars show logged-out and logged-in variants one above another. The
            // pickLanguage callbacks do nothing.
            MainToolbar(mainViewModel, loggedIn = false, "ca") {}
            MainToolbar(mainViewModel, loggedIn = true, "ca") {}
            MainToolbar(mainViewModel, loggedIn = true, "ca") {}
            MainContent(viewModel = mainViewModel,
                        compoundBarcodeView = null,
                        doNotShowRationale = doNotShowRationale,
                        navigateToSettingsScreen = {})
        }
    }
}
