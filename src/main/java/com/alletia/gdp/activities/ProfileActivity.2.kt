package com.alletia.gdp.activities

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alletia.gdp.R
import com.alletia.gdp.activities.addresses.AddressesActivity
import com.alletia.gdp.activities.invoices.InvoiceHistoricActivity
import com.alletia.gdp.activities.orders.OrdersHistoricActivity
import com.alletia.gdp.composables.GdpButton
import com.alletia.gdp.composables.GdpLoadingAnimation
import com.alletia.gdp.model.Profile
import com.alletia.gdp.objects.GdpInvoiceManager
import com.alletia.gdp.objects.GdpOrdersManager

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
                    // Uses the composition's LocalContext; startActivity from a context that is
                    // not an Activity would need FLAG_ACTIVITY_NEW_TASK.
                    val intent = Intent(context, EditProfileActivity::class.java)
                    context.startActivity(intent)
                }
                .padding(horizontal=16.dp, vertical=6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // weight(1f) lets the title take the remaining width so the edit icon stays at the end
            // of the row.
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
                    // Whole header row is the tap target because clickable sits before the inner
                    // padding, so the padding is inside the clickable area.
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
            // Weighted spacer pushes the history link to the right edge of the header row.
            Spacer(Modifier.weight(1f))
            Text(
                stringResource(R.string.orderHistory_title),
                modifier = Modifier
                    .clickable {
                        // Only the link text is clickable here, not the whole header; its 12 dp
                        // vertical padding enlarges the tap area beyond the 6 dp used by the
                        // title.
                        val intent = Intent(context, OrdersHistoricActivity::class.java)
                        context.startActivity(intent)
                    }
                    .padding(horizontal=16.dp, vertical=12.dp),
                color = com.alletia.gdp.activities.ui.theme.gdpSicklyGreen,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Reads GdpOrdersManager.isLoading directly, so the spinner only swaps back to the order
        // card if that flag is state Compose observes; while loading, no order card is drawn even
        // if vModel.latestOrder already holds one.
        if (GdpOrdersManager.isLoading) {
            // Space
            Spacer(Modifier.height(24.dp))

            GdpLoadingAnimation()

            // Space
            Spacer(Modifier.height(24.dp))
        } else {
            // Space
            Spacer(Modifier.padding(vertical = 4.dp))

            // When latestOrder is null nothing is drawn under the header, so the section shows
            // just its title bar and the history link.
            vModel
                .latestOrder
                ?.Draw {
                    // Re-reads vModel.latestOrder at click time rather than using the value drawn;
                    // the safe call above only guards the moment of drawing, so the non-null
                    // assertion throws if latestOrder has been cleared before the tap.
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

        // Same rule as the orders block: while GdpInvoiceManager.isLoading is true the last
        // invoice is hidden behind the spinner, and when it is false a null latestInvoice leaves
        // only the spacer.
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

        // A Spacer with a 1 dp height and a grey background serves as a full-width divider line,
        // inset 16 dp on each side.
        Spacer(modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp)
            .height(1.dp)
            .background(com.alletia.gdp.activities.ui.theme.gdpGrey))

        // Privacy policy button
        GdpButton(
            label = stringResource(R.string.profile_btn_conditions),
            modifier = Modifier
                .padding(horizontal = 16.dp)
            ) {
            // Only sets a flag on the model; opening the privacy policy depends on whoever
            // observes openingPrivacyPolicy.
            vModel.openingPrivacyPolicy = true
        }

        // Version
        Box (
            contentAlignment = Alignment.CenterEnd,
            modifier = Modifier
                .fillMaxWidth()
                .padding(top=32.dp)
        ) {
            // Version label is a fixed literal, so it must be edited by hand when the app version
            // changes.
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
 * Preview renders only an empty white Surface; it does not show ProfileContent because that needs
 * a model and a profile.
 */
@Composable
fun ProfilePreview() {
    Surface(modifier = Modifier.background(Color.White)) {
    }
}
