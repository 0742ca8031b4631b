/*
 * Holds one address record and draws it as a Compose card whose content and controls depend on
 * flags passed by the caller. DrawAddress reads the record's fields directly, builds a one-line
 * address string, and reports taps through callbacks instead of changing the record itself, so the
 * caller must update any selection, delivery or deletion state. Two previews at the end render a
 * sample record as a plain card and as the delivery address.
 */
package com.alletia.gdp.model

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GdpLightGrey
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.gdp.activities.ui.theme.GdpSicklyGreen
import com.alletia.gdp.activities.ui.theme.GdpVeryLightGrey
import com.alletia.gdp.composables.GdpProfileRow
import com.alletia.gdp.objects.GdpCountryManager
import com.alletia.scomposecomponents.components.scaleElevationTransition

/**
 * Every field is a var and the class is a data class, so equality, hashCode and copy cover all ten
 * fields, including addressRecId.
 */
data class Address(

    var addressRecId: Long,
    var name: String,
    var isInvoice: Boolean,
    var isDelivery: Boolean,
    var street: String,
    var zipCode: String,
    var city: String,
    var countyId: String,
    var countyStr: String?,
    var countryRegionId: String
) {

    /**
     * showDelivery turns on the highlighted border and the delivery badge or button. selectable
     * shows a check icon and makes the card tappable. canDelete offers deletion only for
     * non-invoice addresses. None of the callbacks is invoked by drawing.
     */
    @Composable
    fun DrawAddress(
        showDelivery: Boolean = false,
        canDelete: Boolean = false,
        selectable: Boolean = false,
        isSelected: Boolean = false,
        onSelected: () -> Unit = {},
        setAsDelivery: () -> Unit = {},
        deleteAddress: () -> Unit = {}
    ) {
        // Modifier order matters here. The first padding is an outer margin, so the border,
        // background and click area stop at the card's edge, and the last padding insets the
        // content. The card is only clickable while selectable and not yet selected, so tapping
        // the selected card does not call onSelected again.
        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 6.dp)
                .fillMaxWidth()
                .border(1.dp, if (showDelivery && isDelivery) GdpMarineBlue else GdpLightGrey)
                .background(GdpVeryLightGrey)
                .then(if (selectable && !isSelected) Modifier.clickable { onSelected() } else Modifier)
                .padding(16.dp, 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The weight lets the name take the remaining width, which pushes the check or
                // delete icon to the right end of the row.
                Text(
                    text = name,
                    modifier = Modifier.weight(1f),
                    color = GdpMarineBlue,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.ExtraBold
                )

                // An invoice address, or any address when canDelete is false, never gets a delete
                // icon and shows the check icon only if selectable. For example, isInvoice = false
                // and canDelete = true shows the delete icon, and no check icon even when
                // selectable.
                if (isInvoice || !canDelete) {

                    if (selectable) {

                        Image(
                            painterResource(id = if (isSelected) R.drawable.check_on else R.drawable.check_off),
                            contentDescription = null
                        )
                    }
                } else {

                    // The 32dp box is the touch target for deleteAddress, and the 6dp padding
                    // inside it draws the icon at 20dp.
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clickable {
                                deleteAddress()
                            }
                    ) {
                        Image(
                            painterResource(id = R.drawable.eliminar),
                            contentDescription = "Delete $name",
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(6.dp)
                        )
                    }
                }
            }

            // Fields are joined with ", " in the order street, city, zip. For the sample data this
            // gives "Sample Street, 1, Sample City, 00000, Sample Province". A null countyStr is
            // skipped, and the country name is added only when GdpCountryManager.getCountry
            // returns a country for countryRegionId.
            val auxStr = buildString {
                append(street)
                append(", ")
                append(city)
                append(", ")
                append(zipCode)
                countyStr?.let { append(", ").append(it) }
                GdpCountryManager.getCountry(countryRegionId)?.let { append(", ").append(it.name) }
            }

            // trim removes whitespace only at the two ends of the joined string, not around the
            // separators inside it.
            GdpProfileRow(image = R.drawable.icon_pais, text = auxStr.trim())

            if (showDelivery) {

                // The context is read only in this branch because only the delivery badge and
                // button need string resources.
                val context = LocalContext.current

                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.CenterEnd
                ) {

                    // A delivery address shows a static badge that cannot be tapped. Any other
                    // address shows a button, so setAsDelivery can only be triggered for a
                    // non-delivery address.
                    if (isDelivery) {

                        Row(
                            modifier = Modifier
                                .background(GdpSicklyGreen)
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {

                            Image(
                                painter = painterResource(id = R.drawable.info),
                                contentDescription = context.getString(R.string.address_delivery),
                                modifier = Modifier
                                    .padding(end = 6.dp)
                                    .size(12.dp)
                            )

                            Text(
                                text = context.getString(R.string.address_delivery),
                                color = GdpMarineBlue,
                                fontSize = 12.sp
                            )
                        }
                    } else {

                        // setAsDelivery is wired only through scaleElevationTransition's onClick,
                        // because this Box has no clickable of its own.
                        Box(
                            contentAlignment = Alignment.TopStart,
                            modifier = Modifier
                                .scaleElevationTransition(onClick = setAsDelivery)
                                .border(1.dp, GdpMarineBlue)
                                .background(Color.White)
                        ) {

                            Text(
                                text = context.getString(R.string.address_make_delivery),
                                modifier = Modifier.padding(
                                    horizontal = 12.dp,
                                    vertical = 6.dp
                                ),
                                color = GdpMarineBlue,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders Address with placeholder data in both light and dark themes; the empty onSelected lambda
 * is the click handler, so taps do nothing here.
 */
@PreviewLightDark
@Composable
fun AddressPreview() {
    Surface(modifier = Modifier.background(Color.White)) {
        // With every flag at its default, isInvoice = false and canDelete = false still take the
        // first branch, and selectable = false hides the check icon, so this card shows no icon at
        // all.
        Address(
            addressRecId = 0L,
            name = "Sample Company",
            isInvoice = false,
            isDelivery = false,
            street = "Sample Street, 1",
            zipCode = "00000",
            city = "Sample City",
            countyId = "",
            countyStr = "Sample Province",
            countryRegionId = "Sample Country"
        ).DrawAddress(onSelected = {
        })
    }
}

@PreviewLightDark
@Composable
fun AddressDeliveryPreview() {
    // The same sample as a delivery address, drawn with the delivery badge.
    Surface(modifier = Modifier.background(Color.White)) {
        // isDelivery = true together with showDelivery = true gives the marine-blue border and the
        // badge, so the setAsDelivery button is not drawn and the empty lambda never runs.
        Address(
            addressRecId = 0L,
            name = "Sample Company",
            isInvoice = false,
            isDelivery = true,
            street = "Sample Street, 1",
            zipCode = "00000",
            city = "Sample City",
            countyId = "",
            countyStr = "Sample Province",
            countryRegionId = "Sample Country"
        ).DrawAddress(showDelivery = true, setAsDelivery = {
        })
    }
}
