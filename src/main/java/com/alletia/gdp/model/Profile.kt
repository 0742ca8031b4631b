/*
 * Holds a customer's account data and draws part of it in Jetpack Compose as a bordered, shaded
 * card, with one icon row per field. Name, phone and mail come from members inherited from
 * BaseProfile.
 */
package com.alletia.gdp.model

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.alletia.gdp.activities.ui.theme.gdpLightGrey
import com.alletia.gdp.activities.ui.theme.gdpVeryLightGrey
import com.alletia.gdp.R
import com.alletia.gdp.composables.GdpProfileRow
import com.alletia.gdp.objects.GdpCountryManager

/**
 * Password, segment and address list are kept on the profile but are not drawn by
 * DrawProfileScreenBox.
 */
data class Profile(
    var userRecId: Long,
    var company: String,
    var password: String,
    var vatNumber: String,
    var segmentId: String,
    var addressList: List<Address>,
    var countryRegionId: String?
): BaseProfile() {

    @Composable
    fun DrawProfileScreenBox(){
        // The first padding spaces the card from its surroundings. The second padding comes after
        // border and background, so it insets the rows inside the grey box.
        Column(
            modifier = Modifier
                .padding(16.dp, 12.dp)
                .fillMaxWidth()
                .border(1.dp, gdpLightGrey)
                .background(gdpVeryLightGrey)
                .padding(16.dp, 12.dp)
        ) {
            GdpProfileRow(R.drawable.icon_nom, firstName)
            GdpProfileRow(R.drawable.icon_nom, lastName)
            GdpProfileRow(R.drawable.icon_checkout_empresa, company)
            GdpProfileRow(R.drawable.icon_checkout_nif, vatNumber)
            GdpProfileRow(R.drawable.icon_telefon, phone)
            GdpProfileRow(R.drawable.icon_mail, mail)
            if (countryRegionId != null) {
                // countryRegionId is a mutable property, so Kotlin cannot smart-cast it after the
                // null check, and the elvis gives a non-null key. If the lookup returns null, the
                // row is still drawn with an empty name.
                val name = GdpCountryManager.getCountry(countryRegionId ?: "")?.name ?: ""
                GdpProfileRow(R.drawable.icon_pais, name)
            }
        }
    }
}
