/*
 * Each lower-case val copies its capitalised theme colour once, so both names give the same value.
 */
package com.alletia.gdp.activities.ui.theme

// The names the screens import. They live in their own file: in ColorKt.kt each getter
// (getGdpMarineBlue …) would clash on the JVM with the one of the capitalised colour.
val gdpMarineBlue = GdpMarineBlue
val gdpMarineBlueTransparent = GdpMarineBlueTransparent
val gdpLightNavy = GdpLightNavy
val gdpGrey = GdpGrey
val gdpLightGrey = GdpLightGrey
val gdpVeryLightGrey = GdpVeryLightGrey
val gdpIceBlue = GdpIceBlue
val gdpSicklyGreen = GdpSicklyGreen
/**
 * Colours without the Gdp prefix get their alias the same way, by lower-casing the first letter.
 */
val disabledGreenButtonColor = DisabledGreenButtonColor
val navCartItemsCountBackgroundColor = NavCartItemsCountBackgroundColor

