package com.alletia.gdp.model

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp

/**
 * Renders Address with placeholder data in both light and dark themes; the trailing empty lambda
 * is the click handler, so taps do nothing here.
 */
@PreviewLightDark
@Composable
fun AddressPreview() {
    Surface(modifier = Modifier.background(Color.White)) {
        Address(
            "Sample Company",
            "Sample Street, 1",
            postalCode = "00000",
            city = "Sample City",
            state = "Sample Province",
            country = "Sample Country",
            phone = "(+00) 000 000 000",
            email = "info@company.example",
            Modifier.padding(16.dp)
        ) {
        }
    }
}

@PreviewLightDark
@Composable
fun AddressDeliveryPreview() {
    // Modifier is passed first by name so the two following strings bind positionally to the name
    // and street parameters.
    Surface(modifier = Modifier.background(Color.White)) {
        AddressDelivery(
            modifier = Modifier.padding(16.dp),
            "Sample Company",
            "Sample Street, 1",
            postalCode = "00000",
            city = "Sample City",
            state = "Sample Province",
            country = "Sample Country"
        ) {
        }
    }
}
