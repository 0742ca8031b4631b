/*
 * Holds a reusable Compose lambda that draws the share icon with a localized content description,
 * so it can fill any icon slot.
 */
package com.alletia.gdp.activities.invoices

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.alletia.gdp.R

object InvoiceDetailActivityComposables {

    val shareIcon: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = R.drawable.nav_compartir),
            contentDescription = stringResource(id = R.string.share_invoice)
        )
    }

}
