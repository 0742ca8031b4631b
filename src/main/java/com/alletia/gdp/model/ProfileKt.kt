/*
 * Gives a Compose tooling preview of the profile card by building a sample Profile with one
 * address and drawing it.
 */
@file:JvmName("ProfileKt")

package com.alletia.gdp.model

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
fun ProfileScreenPreview() {
    val profile = Profile(
        1,
        "Example Company",
        "test",
        "555666777",
        "segment",
        listOf(
            Address(2,
                "Anna Pujol Roca",
                false,
                false,
            "Street",
        "ZipCode",
            "City",
            "County ID",
            "County",
            "Country region ID"
            )
        ),
        "ES"
    )
       // These fields are not constructor parameters, so they are assigned after construction.
       profile.apply{
           email = "anna@mail.example"
           firstName = "Anna"
           lastName = "Pujol Roca"
           mail = "anna@mail.example"
           phone = "600000000"
       }
    profile.DrawProfileScreenBox()
}
