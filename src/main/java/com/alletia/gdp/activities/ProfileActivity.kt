/*
 * Shows the signed-in user's profile screen in Compose: a greeting, account data, addresses sorted
 * by name, the latest order and invoice, a privacy policy button and a version label. onCreate
 * seeds ProfileModel from GdpPreferences and sets the content. It then requests orders and
 * invoices, whose managers' loading flags switch the order and invoice sections between a spinner
 * and their latest item. The composition rebuilds the profile from remembered JSON and finishes
 * the activity when none can be read. Navigation to the privacy policy and the basket is driven by
 * flags in ProfileModel, which the composition checks, acts on and resets.
 */
package com.alletia.gdp.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.sp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GarciaDePouTheme
import com.alletia.gdp.composables.GdpActivityToolbar
import com.alletia.gdp.datamanager.Datamanager
import com.alletia.gdp.model.Profile
import com.alletia.gdp.objects.GdpPreferences
import com.alletia.gdp.objects.getRememberLanguage
import com.alletia.gdp.objects.getRememberProfile
import com.alletia.skotlinextensions.alertDialog
import com.alletia.skotlinextensions.negative
import com.alletia.skotlinextensions.positive
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.alletia.gdp.activities.addresses.AddressesActivity
import com.alletia.gdp.activities.invoices.InvoiceHistoricActivity
import com.alletia.gdp.activities.orders.OrdersHistoricActivity
import com.alletia.gdp.composables.GdpButton
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.gdp.objects.GdpInvoiceManager
import com.alletia.gdp.objects.GdpOrdersManager

/**
 * Owns one ProfileModel, which both composables read for loading state, latest order and invoice,
 * and navigation flags; onResume refreshes that model's profile each time the screen comes back to
 * the front.
 */
class ProfileActivity : ComponentActivity() {

    /**
     * Obtained through viewModels(), so the same instance survives configuration changes and is
     * shared by ProfileScreen and ProfileContent.
     */
    val vModel: ProfileModel by viewModels()

    /**
     * Runs on every return to this screen, including after the edit and address screens started
     * below, so changes made there are fetched again; the callback copies whatever GdpPreferences
     * then holds into the model.
     */
    override fun onResume() {
        super.onResume()
        Datamanager.profile {
            vModel.profile = GdpPreferences.currentProfile
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set before setContent so the model already holds the stored profile for the first frame,
        // without waiting for the Datamanager callback in onResume.
        vModel.profile = GdpPreferences.currentProfile
        setContent {

            val forcedLanguage = getRememberLanguage()
            // Delegated with by, so reading profileJson here subscribes this composition and any
            // change to the stored JSON re-runs the block below.
            val profileJson by getRememberProfile()
            // The stored profile is kept as JSON; an unreadable value counts as no profile
            val profile: Profile? = (profileJson ?: "").let { json ->
                if (!TextUtils.isEmpty(json)) {
                    // Parsing uses a TypeToken for Profile; any exception is logged and yields
                    // null, so a corrupt value leads to finish() rather than a crash.
                    try {
                        Gson().fromJson<Profile>(json, object : TypeToken<Profile>() {}.type)
                    } catch (e: Exception) {
                        Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                        null
                    }
                } else {
                    null
                }
            }
            // Local references to the model's state holders; writing their value below triggers
            // another recomposition.
            val goToCart = vModel.goToCart
            val cartAddedMessage = vModel.cartAddedMessage

            // finish() is called from inside composition, so it fires on whichever recomposition
            // first sees no valid profile, not only on start.
            if (profile == null) {
                finish()
            } else {
                GarciaDePouTheme {

                    Surface(color = MaterialTheme.colors.background) {
                        // The language picker relies on R.array.languages_names and
                        // R.array.languages_values having the same length and order: the tapped
                        // index which, e.g. 1, selects the value at index 1 for initAppLanguage.
                        ProfileScreen(forcedLanguage.value, profile) {
                            AlertDialog.Builder(this@ProfileActivity)
                                .setItems(R.array.languages_names) { _, which ->
                                    with(GdpPreferences) { this@ProfileActivity.initAppLanguage(
                                        resources.getStringArray(R.array.languages_values)[which]
                                    ) }
                                }
                                .negative(android.R.string.cancel).show()

                        }
                    }
                }
            }

            // These launches run as side effects of composition, so each flag is reset right after
            // starting the activity; otherwise a later recomposition would open another copy.
            if (vModel.openingPrivacyPolicy) {
                Intent(this, PrivacyPolicyActivity::class.java).apply {
                }.also {
                    // A negative request code means no result is delivered, so this behaves like
                    // startActivity with an options bundle of null.
                    startActivityForResult(it, -1, null)
                    // The policy screen slides up from the bottom while this screen stays still.
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.nothing)
                    vModel.openingPrivacyPolicy = false
                }
            }

            // Same launch-then-reset pattern as the privacy policy, driven by the goToCart state.
            if (goToCart.value) {
                Intent(this, BasketActivity::class.java).apply {
                }.also {
                    startActivityForResult(it, -1, null)
                    goToCart.value = false
                }
            }

            // Checked on every recomposition, so while the message stays non-blank each re-run
            // shows the dialog again; the trimmed text is shown without cancel, and its action
            // goes back to the model through cartAddedAction.
            if (cartAddedMessage.value.isNotBlank()) {
                cartAddedMessage.value.trim().alertDialog(
                    this,
                    cancelable = false,
                    action = { vModel.cartAddedAction() }
                )
            }
        }
        // Orders and invoices are requested once per creation, not on resume.
        Datamanager.getProfileOrders()
        Datamanager.getProfileInvoices()
    }

    /**
     * Builds the scaffold: a toolbar holding the language code and a logout button, with the
     * profile content and a fading loading overlay stacked in the body.
     */
    @OptIn(ExperimentalAnimationApi::class)
    @Composable
    fun ProfileScreen(
        forcedLanguage: String,
        profile: Profile?,
        pickLanguage: () -> Unit
    ) {

        // The same scroll state goes to the toolbar and the content, so toolbar elevation follows
        // how far the content is scrolled.
        val scrollState = rememberScrollState()
        val loading = vModel.isLoading

        Scaffold(topBar = {
            GdpActivityToolbar(
                R.drawable.nav_back,
                stringResource(id = R.string.profile_title),
                elevationScrollState = scrollState, actions = {
                    IconButton(onClick = { pickLanguage() }) {
                        // Shows the current language code in capitals, e.g. "es" becomes "ES";
                        // tapping it calls the picker passed in from onCreate.
                        Text(
                            forcedLanguage.uppercase(),
                            color = Color.Black,
                            fontSize = 18.sp,
                        )
                    }
                    IconButton(onClick = {
                        AlertDialog.Builder(this@ProfileActivity)
                            .setMessage(R.string.profile_msg_logout)
                            .negative(R.string.BNO)
                            .positive(R.string.BYES) {
                                // Logout only clears the stored profile after the user confirms
                                // with yes; the activity itself is not finished in this lambda.
                                GdpPreferences.currentProfile = null
                            }
                            .show()
                    }) {
                        Icon(
                            imageVector = ImageVector.vectorResource(id = R.drawable.logout),
                            contentDescription = null
                        )
                    }
                })
        }) { innerPadding ->
            if (profile != null) {
                // Centered alignment places the loading overlay over the middle of the content.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center) {

                    ProfileContent(vModel, profile, scrollState)

                    // The overlay fades in and out with the model's isLoading state.
                    AnimatedVisibility(visible = loading.value, enter = fadeIn(), exit = fadeOut()) {
                        ProfileActivityLambdas.loadingOverlay(this)
                    }
                }
            }
        }
    }
}

/**
 * Lays out the profile in one scrolling column; section headers open other screens through the
 * composition's context, and addresses are drawn in order of their name.
 */
@Composable
fun ProfileContent(vModel: ProfileModel, profile : Profile, scrollState : ScrollState) {
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Hello, {first_name}
        Text(
            stringResource(R.string.profile_lbl_hello, profile.firstName),
            modifier = Modifier
                .padding(16.dp, 16.dp),
            color = com.alletia.gdp.activities.ui.theme.gdpMarineBlue,
            fontSize = 20.sp,
            fontWeight = FontWeight.ExtraBold,
        )

        // MY DATA (EDIT)
        Row (
            modifier = Modifier
                .padding(top=8.dp, bottom=0.dp)
                .background(color = com.alletia.gdp.activities.ui.theme.gdpMarineBlue)
                .clickable {
                    // Started with plain startActivity; on return, onResume refreshes the profile
                    // shown here.
                    val intent = Intent(context, EditProfileActivity::class.java)
                    context.startActivity(intent)
                }
                .padding(horizontal=16.dp, vertical=6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Weight 1 lets the title take the free width, pushing the edit icon to the row's end.
            Text(
                stringResource(R.string.profile_lbl_myData),
                modifier = Modifier
                    .weight(1f),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            Image(
                painter = painterResource(id = R.drawable.edit),
                contentDescription = stringResource(R.string.profile_my_data),
                modifier = Modifier
                    .padding(6.dp)
            )
        }

        // Space
        Spacer(Modifier.padding(vertical = 2.dp))

        // Account details
        profile.DrawProfileScreenBox()

        // MY ADDRESS (EDIT)
        Row (
            modifier = Modifier
                .padding(top=8.dp, bottom=0.dp)
                .background(color = com.alletia.gdp.activities.ui.theme.gdpMarineBlue)
                .clickable {
                    // Opens the address list; as with editing, onResume refreshes the profile on
                    // return.
                    val intent = Intent(context, AddressesActivity::class.java)
                    context.startActivity(intent)
                }
                .padding(horizontal=16.dp, vertical=6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                stringResource(R.string.profile_lbl_myAddress),
                modifier = Modifier
                    .weight(1f),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            Image(
                painter = painterResource(id = R.drawable.edit),
                contentDescription = stringResource(R.string.profile_my_address),
                modifier = Modifier
                    .padding(6.dp)
            )
        }

        // Space
        Spacer(Modifier.padding(vertical = 4.dp))

        // Addresses
        profile
            .addressList
            .sortedBy { it.name }
            .forEach { address ->
                address.DrawAddress()
            }


        // LAST ORDER
        Row (
            modifier = Modifier
                .padding(top=8.dp, bottom=0.dp)
                .background(color = com.alletia.gdp.activities.ui.theme.gdpMarineBlue),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                stringResource(R.string.profile_lbl_lastOrder),
                modifier = Modifier
                    .padding(horizontal=16.dp, vertical=6.dp),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            // Flexible spacer pushes the history link to the right end of the header row.
            Spacer(Modifier.weight(1f))
            Text(
                stringResource(R.string.orderHistory_title),
                modifier = Modifier
                    .clickable {
                        // The history link is the clickable part here; the rest of the header row
                        // does nothing when tapped.
                        val intent = Intent(context, OrdersHistoricActivity::class.java)
                        context.startActivity(intent)
                    }
                    .padding(horizontal=16.dp, vertical=12.dp),
                color = com.alletia.gdp.activities.ui.theme.gdpSicklyGreen,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // While orders load, a spinner sits between two 24dp spacers; after that, the latest order
        // is drawn if there is one, and a null order draws nothing.
        if (GdpOrdersManager.isLoading) {
            // Space
            Spacer(Modifier.height(24.dp))

            GdpLoadingAnimation()

            // Space
            Spacer(Modifier.height(24.dp))
        } else {
            // Space
            Spacer(Modifier.padding(vertical = 4.dp))

            vModel
                .latestOrder
                ?.Draw {
                    // The repeat callback reads the model's latest order again at tap time and
                    // passes it to repeatOrder.
                    vModel.repeatOrder(vModel.latestOrder!!)
                }
        }

        // LAST INVOICE
        Row (
            modifier = Modifier
                .padding(top=8.dp, bottom=0.dp)
                .background(color = com.alletia.gdp.activities.ui.theme.gdpMarineBlue),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                stringResource(R.string.profile_lbl_lastInvoice),
                modifier = Modifier
                    .padding(horizontal=16.dp, vertical=6.dp),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.weight(1f))
            // Same right-aligned history link pattern as the order section, here opening the
            // invoice history.
            Text(
                stringResource(R.string.orderHistory_titleInvoice),
                modifier = Modifier
                    .clickable {
                        val intent = Intent(context, InvoiceHistoricActivity::class.java)
                        context.startActivity(intent)
                    }
                    .padding(horizontal=16.dp, vertical=12.dp),
                color = com.alletia.gdp.activities.ui.theme.gdpSicklyGreen,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Mirrors the order section using the invoice manager's loading flag; the invoice is drawn
        // without any action.
        if (GdpInvoiceManager.isLoading) {
            // Space
            Spacer(Modifier.height(24.dp))

            GdpLoadingAnimation()

            // Space
            Spacer(Modifier.height(24.dp))
        } else {
            // Space
            Spacer(Modifier.padding(vertical = 6.dp))

            vModel
                .latestInvoice
                ?.Draw()
        }

        // A 1dp-high spacer with a grey background, inset 16dp on each side, serves as a divider
        // line.
        Spacer(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .height(1.dp)
            .background(com.alletia.gdp.activities.ui.theme.gdpGrey))

        // Privacy policy button
        GdpButton(
            text = stringResource(R.string.profile_btn_conditions),
            modifier = Modifier
                .padding(horizontal = 16.dp)
            ) {
            // Only raises the flag; the activity's composition sees it, launches the policy screen
            // and clears it.
            vModel.openingPrivacyPolicy = true
        }

        // Version
        Box (
            contentAlignment = Alignment.CenterEnd,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top=32.dp)
        ) {
            // The version label is a fixed literal, not read from the installed package.
            Text(
                "Brightvale 1.0.4",
                modifier = Modifier
                    .padding(16.dp),
                color = Color(0xFF8295B7),
                fontSize = 12.sp
            )
        }

    }
}

/**
 * Preview renders the toolbar and ProfileContent with a sample profile and order.
 */
@Composable
fun ProfilePreview() {
    // The preview shows the sample screen on a white background.
    Surface(modifier = Modifier.background(Color.White)) {
        ProfileActivityLambdas.sampleScreen()
    }
}
