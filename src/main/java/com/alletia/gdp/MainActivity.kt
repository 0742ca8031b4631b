/*
 * Runs the home screen, which switches between a product browsing view and a live barcode scanner,
 * and sends deep links and scanned codes on to product screens. onCreate and onNewIntent pass
 * incoming intents to checkDeepLinking. setContent then builds one CompoundBarcodeView, remembers
 * it and hands it down through MainScreen and MainContent to ScanBarcode. The view model's
 * isScanning flag is the shared switch: the toolbar, the scan button, the back key and the scan
 * callback all write it, and MainContent fades between ScanBarcode and MainView on its value. The
 * camera is paused and resumed both from the composition and from a lifecycle observer, and
 * onResume and the language dialog both call refreshData.
 */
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
import androidx.compose.runtime.DisposableEffect
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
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
import androidx.compose.material.Text
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.SwipeRefreshIndicator
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import com.alletia.gdp.activities.ProfileActivity
import com.alletia.gdp.activities.WelcomeActivity
import com.alletia.gdp.activities.ui.theme.gdpMarineBlue
import com.alletia.gdp.composables.GdpBorderButton
import com.alletia.gdp.composables.GdpButton
import com.alletia.gdp.composables.GdpSearchBar
import com.alletia.gdp.composables.GdpToolbar
import com.alletia.gdp.composables.GdpToolbarCartButton
import com.alletia.scomposecomponents.components.simpleVerticalScrollbar

/**
 * The activity owns the scanner view and the back-key handling, while the composables below read
 * and write the same MainViewModel instance.
 */
class MainActivity : ComponentActivity() {

    /**
     * Obtained through viewModels, so the same instance outlives configuration changes and keeps
     * the scanning and categories flags across a rotation.
     */
    private val viewModel by viewModels<MainViewModel>()

    /**
     * Opens ProductDetailActivity when the intent's data URI carries a non-empty "id" query
     * parameter, passing it on as the "productId" extra. For example, a link ending in ?id=123
     * starts the detail screen with "123". A null intent, an intent without data, or a URI without
     * the parameter does nothing. Uri.getQueryParameter throws on non-hierarchical URIs, so the
     * try block logs that failure, or a failing startActivity, instead of crashing the home
     * screen.
     */
    private fun checkDeepLinking(intent: Intent?) {
        if (intent != null) {
            val data: Uri? = intent.data
            if (data != null) {
                try {
                    // A missing parameter becomes an empty string, so the single isNotEmpty check
                    // covers both the absent and the blank case.
                    val productId: String = data.getQueryParameter("id") ?: ""
                    if (productId.isNotEmpty()) {
                        val detailIntent = Intent(this, ProductDetailActivity::class.java).apply {
                            putExtra("productId", productId)
                        }
                        startActivity(detailIntent)
                    }
                }
                catch (e: Exception) {
                    e.elog(javaClass.simpleName ?: "Unknown")
                }
            }
        }
    }

    /**
     * Links delivered to an instance that is already running arrive here and never reach onCreate,
     * so they are checked separately.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        this.checkDeepLinking(intent)
    }

    @OptIn(ExperimentalPermissionsApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A non-null bundle means the activity is being recreated with the same launch intent, and
        // checking again would reopen the detail screen a second time.
        if (savedInstanceState == null) {
            this.checkDeepLinking(this.intent)
        }

        // Runs the GdpPreferences language setup with this activity as receiver before any content
        // is composed. The dialog in MainScreen calls the same extension later with an explicit
        // value.
        with(GdpPreferences) { initAppLanguage() }

        setContent {

            // Kept as state; MainScreen reads its value, so a language change recomposes the
            // toolbar label.
            val locale = getRememberLanguage()

            val cameraPermissionState : PermissionState = rememberPermissionState(
                permission = Manifest.permission.CAMERA
            )

            // rememberSaveable keeps the "do not ask" choice across recreation. It starts from
            // GdpApplication.cameraBlocked, which ScanBarcode sets at the same time as this state.
            val doNotShowRationale = rememberSaveable{
                mutableStateOf(GdpApplication.cameraBlocked)
            }

            // remember builds the scanner view, its CaptureManager and its callback once for this
            // composition, instead of creating a new camera view on every recomposition.
            val view =  remember {
                CompoundBarcodeView(this).apply {
                    // The cast holds because the view was built with this activity as its context.
                    val capture = CaptureManager(this.context as Activity, this)
                    capture.initializeFromIntent(intent, null)
                    // An empty status text clears the prompt that the scanner view draws over the
                    // preview.
                    this.setStatusText("")
                    capture.decode()
                    this.decodeContinuous(object : BarcodeCallback {
                        override fun barcodeResult(result: BarcodeResult?) {
                            // Continuous decoding can report the same code several times before
                            // the search screen opens. This flag lets only the first result
                            // through.
                            if (viewModel.scanSuccessful) {
                                return
                            }
                            // Set before the null checks, so any result that reaches this point
                            // closes the guard.
                            viewModel.scanSuccessful = true

                            result?.let {

                                val barcode: String? = it.text
                                if (barcode != null) {
                                    this@MainActivity.startActivity(
                                        Intent(this@MainActivity, ProductSearchActivity::class.java).apply{
                                            putExtra("query", barcode)
                                        }
                                    )

                                    // Reopens the guard for the next scanning session and returns
                                    // the UI to MainView. The recomposition caused by this change
                                    // then reaches the pause call below.
                                    viewModel.scanSuccessful = false
                                    viewModel.isScanning.value = false
                                }
                            }
                        }

                        // Candidate points are ignored; only complete decode results matter.
                        override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {}
                    })

                }
            }

            // Reading isScanning.value here makes this block run again whenever the flag changes.
            // Without camera permission, neither resume nor pause is called.
            if (cameraPermissionState.hasPermission) {
                if (viewModel.isScanning.value) {
                    view.resume()
                }
                else {
                    view.pause()
                }
            }

            // Keyed on Unit, so the observer is added once and removed only when this content
            // leaves the composition. It pauses the camera whenever the activity pauses. On resume
            // it restarts the camera only if permission is held and scanning is on; otherwise,
            // returning to the app would turn the camera on behind the browsing view.
            DisposableEffect(Unit) {
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_PAUSE) {
                        view.pause()
                    }
                    else if (event == Lifecycle.Event.ON_RESUME && cameraPermissionState.hasPermission && viewModel.isScanning.value) {
                        view.resume()
                    }
                }
                // Removing the observer in onDispose keeps the activity lifecycle from holding the
                // remembered view after the content is gone.
                this@MainActivity.lifecycle.addObserver(observer)
                onDispose { this@MainActivity.lifecycle.removeObserver(observer) }
            }

            GarciaDePouTheme {
                Surface(color = MaterialTheme.colors.background)
                {
                    // locale.value is read here rather than inside MainScreen, so a language
                    // change recomposes from this point.
                    MainScreen(locale.value, view, doNotShowRationale)
                }
            }
        }

    }

    /**
     * Each press undoes one level: it first closes the categories panel, then leaves the scanner,
     * and only then falls through to the default behaviour.
     */
    override fun onBackPressed() {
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

    /**
     * Runs every time the activity comes back to the foreground, including the first start and
     * returns from product, profile or settings screens, so the home data is reloaded each time.
     */
    override fun onResume() {
        super.onResume()
        viewModel.refreshData()
    }

    /**
     * Wraps the toolbar and the main content in a Scaffold and supplies the two callbacks that
     * need this activity: the language picker and the settings shortcut.
     */
    @Composable
    fun MainScreen(locale: String, compoundBarcodeView: CompoundBarcodeView, doNotShowRationale: MutableState<Boolean>) {

        // Read through .value inside MainToolbar's arguments, so a login state change switches the
        // profile icon and hides or shows the language button.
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
                MainToolbar(viewModel, loggedIn=isLoggedIn.value, language=locale) {
                    AlertDialog.Builder(context)
                        .setTitle(R.string.language_title)
                        .setItems(R.array.languages_names) { _, idx: Int ->
                            with(GdpPreferences) { this@MainActivity.initAppLanguage(resources.getStringArray(
                                R.array.languages_values
                            )[idx] ) }

                            // Asks the view model to reload after the language is switched, so the
                            // loaded data follows the new choice.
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
                        // ACTION_APPLICATION_DETAILS_SETTINGS with a "package:" URI built from
                        // this app's package name opens its own details page. Failures, such as no
                        // activity handling the action, are logged rather than thrown.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri: Uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        startActivity(intent)
                    }
                    catch (e: Exception) {
                        e.elog(javaClass.simpleName ?: "Unknown")
                    }
                }

            }
        )
    }
}

/**
 * Chooses the home icon and its action by checking the scanning flag first and login second. While
 * scanning, the icon is a back arrow that only leaves the scanner; otherwise it opens
 * ProfileActivity when logged in and WelcomeActivity when not. The language button appears only
 * while logged out, and the cart button always appears.
 */
@Composable
fun MainToolbar(
    viewModel: MainViewModel,
    loggedIn: Boolean,
    language: String,
    pickLanguage: () -> Unit) {
    val context = LocalContext.current
    GdpToolbar(
        homeIcon = if (viewModel.isScanning.value) R.drawable.nav_back
        else if (loggedIn) R.drawable.nav_perfil_logged
        else R.drawable.nav_perfil_not_logged,
        useLogo = true,
        onHomePressed = {
            if (viewModel.isScanning.value) {
                viewModel.isScanning.value = false
            } else if (loggedIn) {
                // The null second argument starts the activity without an options bundle.
                context.startActivity(Intent(context, ProfileActivity::class.java).apply(MainToolbarProfileIntentNoExtras), null)
            } else {
                context.startActivity(Intent(context, WelcomeActivity::class.java).apply(MainToolbarWelcomeIntentNoExtras), null)
            }
        }
    ) {
        if (!loggedIn) {
            IconButton(onClick = MainToolbarPickLanguage(pickLanguage)) {
                // Shows the current language code in upper case, for example "ca" as "CA".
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

/**
 * Chooses one of five outcomes. A null view resets isScanning. Granted permission shows the
 * camera. A request that was made and now shows no rationale is treated as a permanent denial.
 * After that, the saved "do not ask" choice shows the unavailable message, and otherwise the
 * permission prompt is shown.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun ScanBarcode(
    isScanning: MutableState<Boolean>,
    compoundBarcodeView: CompoundBarcodeView?,
    doNotShowRationale: MutableState<Boolean>,
    navigateToSettingsScreen: () -> Unit) {
    // MainPreview passes null. Writing the state here makes MainContent fall back to MainView on
    // the next frame.
    if (compoundBarcodeView == null) {
        isScanning.value = false
    } else {
        // A separate permission state from the one in onCreate; both read the same system camera
        // permission and update when it changes.
        val cameraPermissionState = rememberPermissionState(Manifest.permission.CAMERA)
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // shouldShowRationale is false both before the first request and after a permanent
            // denial, so permissionRequested is what tells the two apart in the next branch.
            if (cameraPermissionState.hasPermission) {
                // The factory returns the remembered view, so each time the scanner is shown, the
                // same camera view is attached rather than a new one.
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
                // This branch depends only on the app's own saved choice, not on the system
                // permission, which is still ungranted here.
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
                        // Shows the system permission dialog. Its answer updates
                        // cameraPermissionState, which recomposes this Box into the camera or the
                        // denied branch.
                        GdpButton(stringResource(R.string.camera_permissions_ok).uppercase()) {
                            cameraPermissionState.launchPermissionRequest()
                        }
                        Spacer(Modifier.height(16.dp))
                        GdpBorderButton(stringResource(R.string.camera_permissions_block).uppercase()) {
                            // The global flag seeds the saveable state the next time the activity
                            // content is created, and the state itself switches this panel to the
                            // blocked message at once.
                            GdpApplication.cameraBlocked = true
                            doNotShowRationale.value = true
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds the browsing screen: a header row with the categories toggle, the search shortcut and the
 * scan button, then a collapsible categories list, then the pull-to-refresh home list.
 * with(context) lets startActivity below resolve against the current context.
 */
@Composable
fun MainView(activity: ComponentActivity? = null, viewModel: MainViewModel) {
    val context = LocalContext.current
    with(context) {
        // Delegated read of the refreshing flag; passing it to rememberSwipeRefreshState keeps the
        // spinner in step with the view model.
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
                GdpSearchBar(
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .weight(1f),
                    hint = stringResource(R.string.home_placeholder_search),
                    isShortcut = true,
                    onShortcutTriggered = {
                        startActivity(Intent(this@with, ProductSearchActivity::class.java).apply(MainViewSearchIntentNoExtras), null)
                        activity?.overridePendingTransition(0, 0)
                    }
                )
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
            // Expands from the top with a spring whose damping ratio of 0.75 is below 1, giving a
            // slight overshoot. It collapses towards the top over a 500 ms tween.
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
                    // Each category opens SubcategoriesActivity; the preview has no activity
                    // and so shows an empty panel.
                    activity?.let { MainViewCategoryList(viewModel, it).invoke(this) }
                }
            }
            // The main list keeps its own scroll state, separate from the categories list, so each
            // remembers its own position.
            val mainScrollState = rememberLazyListState()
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
                    // Home tiles from the home request; each one opens its category's products.
                    MainViewHomeSection(viewModel, context).invoke(this)
                }
            }
        }
    }
}

/**
 * AnimatedContent passes the target value into the lambda as scanning. During the fade, the
 * outgoing screen is composed with its old value rather than rereading the flag.
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
fun MainContent(
    activity: ComponentActivity? = null,
    viewModel: MainViewModel,
    compoundBarcodeView: CompoundBarcodeView?,
    doNotShowRationale: MutableState<Boolean>,
    navigateToSettingsScreen: () -> Unit) {
    Box(modifier = Modifier.fillMaxSize()) {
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

/**
 * Creates MainViewModel directly instead of through viewModels, so nothing survives between
 * preview renders. It stacks one logged-out and two logged-in toolbars above the content.
 */
@ExperimentalComposeUiApi
@Preview
@Composable
fun MainPreview() {
    val mainViewModel: MainViewModel = MainViewModel()
    val doNotShowRationale = rememberSaveable(init = MainPreviewDoNotShowRationale)

    // A surface container using the 'background' color from the theme
    Surface(color = MaterialTheme.colors.background) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            MainToolbar(mainViewModel, loggedIn = false, "ca", MainPreviewLoggedOutPickLanguage)
            MainToolbar(mainViewModel, loggedIn = true, "ca", MainPreviewLoggedInPickLanguage)
            MainToolbar(mainViewModel, loggedIn = true, "ca", MainPreviewSecondLoggedInPickLanguage)
            // activity keeps its null default here, so the categories list stays empty. A null
            // scanner view means that if isScanning were true, ScanBarcode would immediately reset
            // it.
            MainContent(viewModel = mainViewModel,
                        compoundBarcodeView = null,
                        doNotShowRationale = doNotShowRationale,
                        navigateToSettingsScreen = MainPreviewNavigateToSettings)
        }
    }
}
