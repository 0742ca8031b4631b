package com.alletia.gdp.model

import android.os.Parcelable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.alletia.gdp.R
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.gdp.activities.ui.theme.GdpSicklyGreen
import com.alletia.gdp.activities.ui.theme.GdpVeryLightGrey
import com.alletia.gdp.objects.getCurrency
import com.alletia.skotlinextensions.toCurrency
import kotlinx.parcelize.Parcelize

@Parcelize
class Product(

        ) : Parcelable {

    // Quantity stepper (minus / editable amount / plus) next to the add-to-cart button
    @Composable
    fun DrawPurchaseButtons(
            currency: String,
            amount: Int,
            onAmountChanged: (Int) -> Unit,
            modifier: Modifier = Modifier,
            onAdd: (product: Product, amount: Int) -> Unit
    ) {
        val focusManager = LocalFocusManager.current
        // textState is seeded from amount only on first composition; later changes to amount do
        // not reset the field text, so the minus/plus handlers receive textState to keep the
        // visible text in step with the amount they report.
        var textState = remember { mutableStateOf(amount.toString()) }

        // The outer row is fixed at 64dp with 6dp top padding; the caller's modifier is appended
        // after these, so it refines rather than replaces the base sizing.
        Row(
                modifier =
                        Modifier
                                .fillMaxWidth()
                                .height(64.dp)
                                .padding(top = 6.dp)
                                .then(modifier),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
        ) {

            // The stepper and the add-to-cart column each take weight 1f, splitting the width
            // evenly around the 8dp spacer.
            Row(
                    modifier =
                            Modifier
                                    .weight(1f)
                                    .border(width = 1.dp, color = GdpMarineBlue)
                                    .background(Color.White),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
            ) {
                // The minus cell gets the captured amount and the focus manager so a tap can clear
                // keyboard focus and update both the reported amount and the field text.
                Row(
                        modifier =
                                Modifier
                                        .fillMaxHeight()
                                        .weight(1f)
                                        .background(GdpVeryLightGrey)
                                        .clickable(
                                                onClick =
                                                        DrawPurchaseButtonsMinusClick(
                                                                focusManager,
                                                                amount,
                                                                onAmountChanged,
                                                                textState
                                                        )
                                        ),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                            text = "-",
                            modifier = Modifier.fillMaxWidth(),
                            color = GdpMarineBlue,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                    )
                }
                // The 1dp spacers drawn in the border colour act as dividers between the minus
                // cell, the amount field and the plus cell.
                Spacer(
                        modifier =
                                Modifier.width(1.dp).fillMaxHeight().background(GdpMarineBlue)
                )
                Box(
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                        contentAlignment = Alignment.Center
                ) {
                    // singleLine keeps the Done action on the keyboard instead of inserting a
                    // newline, and the Number keyboard type only affects which keyboard is shown;
                    // it does not stop non-digit text reaching the change handler.
                    BasicTextField(
                            value = textState.value,
                            onValueChange =
                                    remember(onAmountChanged, textState) {
                                        DrawPurchaseButtonsAmountChange(onAmountChanged, textState)
                                    },
                            modifier =
                                    Modifier
                                            .fillMaxWidth()
                                            .padding(top = 6.dp, bottom = 6.dp),
                            textStyle =
                                    LocalTextStyle.current.copy(textAlign = TextAlign.Center),
                            keyboardOptions =
                                    KeyboardOptions(
                                            keyboardType = KeyboardType.Number,
                                            imeAction = ImeAction.Done
                                    ),
                            keyboardActions =
                                    KeyboardActions(
                                            onAny =
                                                    DrawPurchaseButtonsDone(
                                                            focusManager,
                                                            onAdd,
                                                            this@Product,
                                                            amount
                                                    )
                                    ),
                            singleLine = true,
                            maxLines = 1
                    )
                }
                Spacer(
                        modifier =
                                Modifier.width(1.dp).fillMaxHeight().background(GdpMarineBlue)
                )
                // The plus cell mirrors the minus cell, receiving the same focus manager, amount,
                // callback and text state.
                Row(
                        modifier =
                                Modifier
                                        .fillMaxHeight()
                                        .weight(1f)
                                        .background(GdpVeryLightGrey)
                                        .clickable(
                                                onClick =
                                                        DrawPurchaseButtonsPlusClick(
                                                                focusManager,
                                                                amount,
                                                                onAmountChanged,
                                                                textState
                                                        )
                                        ),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                            text = "+",
                            modifier = Modifier.fillMaxWidth(),
                            color = GdpMarineBlue,
                            fontSize = 20.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                    )
                }
            }

            Spacer(modifier = Modifier.width(8.dp))

            Column(
                    modifier =
                            Modifier
                                    .weight(1f)
                                    .background(GdpMarineBlue)
                                    .fillMaxHeight()
                                    .clickable(
                                            onClick =
                                                    DrawPurchaseButtonsAddToCart(
                                                            onAdd,
                                                            this@Product,
                                                            amount
                                                    )
                                    ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The weighted spacers above and below, and on either side of the icon and label,
                // centre the content in the button without fixed offsets.
                Spacer(modifier = Modifier.weight(1f))
                Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                ) {
                    Spacer(modifier = Modifier.weight(1f))
                    // The icon carries the accessibility description, and the label beside it
                    // repeats the action as visible text.
                    Image(
                            painter = painterResource(id = R.drawable.carro_afegir),
                            modifier = Modifier.padding(end = 8.dp),
                            contentDescription = stringResource(id = R.string.accessibility_add_cart)
                    )

                    Text(
                            text = stringResource(id = R.string.productCell_btn_addCart),
                            color = GdpSicklyGreen,
                            fontSize = 16.sp
                    )
                    Spacer(modifier = Modifier.weight(1f))
                }
                // The line price prefers itemSpecialPrice, falls back to itemPrice, and uses 0.0
                // when both are null, so a product with no price shows zero rather than failing.
                // For example, a special price of 2.5 with amount 4 shows 10.0 formatted in the
                // given currency.
                Text(
                        text =
                                ((itemSpecialPrice ?: itemPrice ?: 0.0) * amount)
                                        .toCurrency(currency.getCurrency()),
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
