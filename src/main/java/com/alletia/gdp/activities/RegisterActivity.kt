/*
 * Shows a sign-up form and keeps every entered value in RegisterModel, which the activity obtains
 * through viewModels. onCreate registers a launcher for the country picker, lets content draw
 * behind the system bars, and composes RegisterScreen. RegisterScreen sets the callback that turns
 * the picker's JSON result into a Country, then draws RegisterContent. RegisterContent binds each
 * field, the terms switch and the create button to the model and opens the picker or the privacy
 * policy screen. Whenever the activity content composes, the model's closing flag finishes the
 * activity, and otherwise a non-empty error string opens an alert dialog whose action clears it.
 */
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
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.IntrinsicSize
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.gdp.composables.GdpFormField
import com.alletia.gdp.composables.GdpLoadingButton
import com.alletia.gdp.composables.GdpSwitch

/**
 * Holds the country picker launcher and its result callback; the callback field is replaced from
 * inside composition, so the launcher reaches it indirectly.
 */
class RegisterActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate, before the activity starts, as registerForActivityResult
        // requires. The lambda reads selectCountryCallback when a result arrives, not when it is
        // registered, so it runs the callback that RegisterScreen assigned later.
        contract =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                selectCountryCallback(it)
            }

        // Turns off fitting to the system windows so content draws edge to edge; the Box below
        // pads it back away from the status bar, navigation bar and keyboard.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContent {
            GarciaDePouTheme {
                // Supplies the insets that navigationBarsWithImePadding and statusBarsPadding
                // read; with animations enabled, the keyboard padding follows the keyboard as it
                // moves.
                ProvideWindowInsets(windowInsetsAnimationsEnabled = true) {
                    Surface(color = MaterialTheme.colors.background) {
                        Box(Modifier.navigationBarsWithImePadding().statusBarsPadding(), contentAlignment = Alignment.TopStart) {
                            RegisterScreen()
                        }
                    }
                    // Finishing wins over the error check: when closing is true, no dialog is
                    // shown even if an error is pending.
                    if (vModel.closing)
                        finish()
                    else if (vModel.error.isNotEmpty())
                        // The dialog's action empties vModel.error, which turns this condition
                        // false again.
                        GdpAlertDialog(
                            vModel.error,
                            action = {
                                vModel.error = ""
                            }
                        ).show(this)
                }
            }
        }
    }

    /**
     * Created lazily on first access and scoped to this activity, so form input survives
     * configuration changes.
     */
    private val vModel : RegisterModel by viewModels()

    @Composable
    fun RegisterScreen()
    {
        // Everything inside this content lambda runs on each composition, so the assignment below
        // replaces the callback each time with one that reads the current vModel.
        Scaffold (
            topBar = {
                GdpActivityToolbar(
                    R.drawable.nav_back,
                    title = ""
                )
            },
        ) {
            // Reads the country returned as JSON by the picker screen and stores it in the model;
            // a cancelled pick (no RESULT_OK) keeps the country chosen before.
            selectCountryCallback = {
                val data : Intent? = it.data
                val userString: String = data?.extras?.getString("country", null).orEmpty()

                val country: Country? = if (!TextUtils.isEmpty(userString)) {
                    try {
                        // A missing or empty extra, or JSON that fails to parse, leaves country
                        // null.
                        Gson().fromJson(userString, object : TypeToken<Country?>() {}.type)
                    } catch (e: Exception) {
                        // The log tag is the class name of the returned intent and is null when no
                        // intent came back.
                        Log.e(data?.javaClass?.simpleName, "Error: ${e.localizedMessage}", e)
                        null
                    }
                } else
                    null

                if (it.resultCode == RESULT_OK) vModel.country = country
            }

            // The launcher is passed down so the country field can open the picker;
            // RegisterContent itself never handles the result.
            RegisterContent(vModel, contract)
        }
    }

    /**
     * A no-op default, so a result that arrives before RegisterScreen first composes changes
     * nothing.
     */
    private var selectCountryCallback : (ActivityResult) -> Unit = {}
    /**
     * Assigned in onCreate before setContent runs, so it is set by the time RegisterScreen reads
     * it.
     */
    private lateinit var contract: ActivityResultLauncher<Intent>
}

/**
 * Draws the form from RegisterModel state and writes user edits straight back to the model. With
 * no launcher, as in the preview, the country field does nothing.
 */
@Composable
fun RegisterContent(vModel: RegisterModel, selectCountryContract: ActivityResultLauncher<Intent>? = null) {
    val ctx = LocalContext.current
    val focusMgr = LocalFocusManager.current
    // Remembered so the scroll position persists across recompositions; the column scrolls so
    // lower fields stay reachable when the keyboard takes space.
    val scrollState = rememberScrollState()
    Column(Modifier.fillMaxWidth().verticalScroll(scrollState)) {
        // IntrinsicSize.Max sizes the box to the text column's needed height, so the cropped image
        // fills exactly the area behind the title and description.
        Box(Modifier.fillMaxWidth().height(IntrinsicSize.Max)) {
            Image(
                modifier = Modifier.fillMaxSize(),
                painter = painterResource(R.drawable.img_register),
                contentDescription = null,
                contentScale = ContentScale.Crop
            )
            Column(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 38.dp, vertical = 32.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    modifier = Modifier.fillMaxWidth(),
                    text = ctx.getString(R.string.register_lbl_title),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White,
                    textAlign = TextAlign.Center
                )
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                    fontSize = 16.sp,
                    text = ctx.getString(R.string.register_lbl_desc),
                    color = Color.White,
                    textAlign = TextAlign.Center
                )
            }
        }
        // Each text field reads its value from the model and writes changes back through
        // onValueChange; remember(vModel) keeps the same lambda instance while vModel is
        // unchanged. All four text fields are disabled while the model is loading, and Next moves
        // focus to the field below.
        GdpFormField(
            modifier = Modifier.padding(start = 16.dp, top = 20.dp, end = 16.dp),
            hint = ctx.getString(R.string.register_placeholder_mail),
            text = vModel.email,
            leftIcon = R.drawable.icon_mail,
            imeAction = ImeAction.Next,
            keyboardType = KeyboardType.Email,
            enabled = !vModel.isLoading,
            keyboardActions = KeyboardActions() { focusMgr.moveFocus(FocusDirection.Down) },
            onValueChange = remember(vModel) { { vModel.email = it } }
        )
        GdpFormField(
            modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp),
            hint = ctx.getString(R.string.register_placeholder_name),
            text = vModel.name,
            leftIcon = R.drawable.icon_nom,
            imeAction = ImeAction.Next,
            enabled = !vModel.isLoading,
            keyboardActions = KeyboardActions() { focusMgr.moveFocus(FocusDirection.Down) },
            onValueChange = remember(vModel) { { vModel.name = it } }
        )
        GdpFormField(
            modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp),
            hint = ctx.getString(R.string.register_placeholder_surname),
            text = vModel.surname,
            leftIcon = R.drawable.icon_nom,
            imeAction = ImeAction.Next,
            enabled = !vModel.isLoading,
            keyboardActions = KeyboardActions() { focusMgr.moveFocus(FocusDirection.Down) },
            onValueChange = remember(vModel) { { vModel.surname = it } }
        )
        // As the last text field it uses Done, which clears focus instead of moving it.
        GdpFormField(
            modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp),
            hint = ctx.getString(R.string.register_placeholder_pwd),
            text = vModel.password,
            leftIcon = R.drawable.icon_contrasenya,
            isPassword = true,
            imeAction = ImeAction.Done,
            enabled = !vModel.isLoading,
            keyboardActions = KeyboardActions() { focusMgr.clearFocus(force = true) },
            onValueChange = remember(vModel) { { vModel.password = it } }
        )
        // Only a hint: "abcdefg" (7 characters) shows it, "abcdefgh" (8) hides it. The button
        // below does not check this length.
        AnimatedVisibility(visible = vModel.password.length < 8) {
            Text(
                modifier = Modifier.padding(start = 56.dp, top = 4.dp),
                text = ctx.getString(R.string.register_lbl_minLength),
                color = GdpMarineBlue
            )
        }
        // Read-only shortcut that shows the chosen country's name, or an empty field when none is
        // chosen. It takes no enabled flag, so the shortcut handler checks isLoading itself before
        // launching the picker.
        GdpFormField(
            modifier = Modifier.padding(start = 16.dp, top = 12.dp, end = 16.dp),
            hint = ctx.getString(R.string.register_placeholder_counry),
            text = vModel.country?.name.orEmpty(),
            leftIcon = R.drawable.icon_pais,
            rightIcon = R.drawable.fletxa_dreta,
            isShortcut = true,
            onShortcutTriggered = { if (!vModel.isLoading) selectCountryContract?.launch(Intent(ctx, CountrySelectActivity::class.java)) },
            onValueChange = {}
        )
        GdpSwitch(
            checked = vModel.terms,
            modifier = Modifier.padding(start = 56.dp, top = 28.dp, end = 4.dp),
            text = ctx.getString(R.string.register_lbl_terms),
            onCheckedChange = remember(vModel) { { vModel.terms = it } },
            onTextClicked = { ctx.startActivity(Intent(ctx, PrivacyPolicyActivity::class.java)) },
        )
        // Runs the model's registration. The button reflects the same isLoading flag that disables
        // the text fields above.
        GdpLoadingButton(
            modifier = Modifier.padding(start = 16.dp, top = 60.dp, end = 16.dp, bottom = 16.dp),
            text = ctx.getString(R.string.register_btn_create),
            isLoading = vModel.isLoading,
            onClick = remember(vModel) { { vModel.doRegister() } }
        )
    }
}
 
/**
 * Preview shows the form in its loading state with a preselected country, and passes no launcher,
 * so the country picker does nothing here.
 */
@Preview
@Composable
fun RegisterPreview() {
    Scaffold(
        topBar = RegisterActivityLambdas.toolbar,
        content = RegisterActivityLambdas.sampleContent
    )
}
