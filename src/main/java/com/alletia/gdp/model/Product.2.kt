package com.alletia.gdp.model

import android.os.Parcelable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.gson.annotations.SerializedName
import com.alletia.gdp.R
import com.alletia.gdp.activities.BaseProductActivity
import com.alletia.gdp.activities.ProductDetailsActivity
import com.alletia.gdp.activities.ui.theme.GdpGrey
import com.alletia.gdp.activities.ui.theme.GdpIceBlue
import com.alletia.gdp.activities.ui.theme.GdpLightNavy
import com.alletia.gdp.activities.ui.theme.GdpMarineBlue
import com.alletia.gdp.activities.ui.theme.GdpSicklyGreen
import com.alletia.gdp.activities.ui.theme.GdpVeryLightGrey
import com.alletia.gdp.composables.GdpButton
import com.alletia.gdp.objects.getCurrency
import com.alletia.gdp.objects.getRememberIsLoggedIn
import com.alletia.scomposecomponents.components.FontSizeRange
import com.alletia.scomposecomponents.components.SAutoSizeText
import com.alletia.scomposecomponents.components.SUrlImage
import com.alletia.skotlinextensions.capitalizeFirst
import com.alletia.skotlinextensions.nullIfEmpty
import com.alletia.skotlinextensions.roundIfNeeded
import com.alletia.skotlinextensions.toCurrency
import com.alletia.skotlinextensions.toString
import kotlinx.parcelize.Parcelize
import java.util.Date
import kotlin.collections.first
import kotlin.math.roundToInt
import kotlin.text.replace

@Parcelize
data class Product(
        @SerializedName("ITEMID") var itemId: String,
        @SerializedName("PRODCATLGID") var productLine: String?,
        @SerializedName("ISNEW") var isNew: Int?,
        @SerializedName("ALTITEMID") var altItemId: String?,
        @SerializedName("ITEMNAME") var itemName: String,
        @SerializedName("RETAILUNITID") var retailUnitId: String?,
        @SerializedName("SHELFSPACE") private var shelfSpace: String?,
        @SerializedName("QUANTITY") var quantity: Int?,
        @SerializedName("CATEGORY") private var category: String?,
        @SerializedName("CATEGORYID") private var categoryId: String?,
        @SerializedName("LOWESTQTY") var lowestQty: Int?,
        @SerializedName("MULTIPLEQTY") var multipleQty: Int?,
        @SerializedName("ITEMPRICE") var itemPrice: Double?,
        @SerializedName("ITEMSPECIALPRICE") var itemSpecialPrice: Double?,
        @SerializedName("PRODREFERENCECATEGORY") private var prodRefCategory: Int?,
        @SerializedName("FIRST_DLV") private var firstDlv: String?,
        @SerializedName("NET") private var net: String,
        @SerializedName("BRAND") private var brand: String,
        @SerializedName("TAXGROUPID") private var taxGroupId: String?,
        @SerializedName("STOCK") var stock: Int?,
        @SerializedName("DISC") private val discount: Double?
) : Parcelable
{
	@Composable
	fun DrawFlat(
		orderProduct: OrderProduct? = null,
		currency: String = "EUR",
		onImageClicked: () -> Unit = {},
		purchaseEnabled: Boolean = true,
		outOfStockButtons: Boolean = false,
		outOfStockQty: MutableState<Int>? = null,
		requestStock: (Product) -> Unit = {},
		onProductLineClicked: ((categoryId: String) -> Unit)? = null,
		onAdd: (Product, Int) -> Unit = { _, _ -> }
	)
	{
		val context = LocalContext.current
		val isLoggedIn by getRememberIsLoggedIn()
		Column(
			modifier = Modifier
				.fillMaxWidth()
				.padding(12.dp)
		)
		{
			// This notice sits above the product and only appears in the out-of-stock flow.
			if (outOfStockButtons)
			{
				Row(
					modifier = Modifier
						.fillMaxWidth()
						.background(GdpSicklyGreen)
						.padding(horizontal = 8.dp, vertical = 6.dp),
					verticalAlignment = Alignment.CenterVertically
				)
				{
					Image(painter = painterResource(R.drawable.info), null)
					Text(
						text = stringResource(R.string.productAddedToCart_lbl_titleQuantity),
						modifier = Modifier.padding(start = 8.dp),
						color = GdpMarineBlue
					)
				}
				Spacer(Modifier.height(12.dp))
			}
			Text(
				text = itemName,
				modifier = Modifier
					.fillMaxWidth(),
				fontSize = 16.sp,
				color = GdpMarineBlue
			)

			Row(
				modifier = Modifier
					.padding(top = 8.dp)
					.fillMaxWidth(),
				verticalAlignment = Alignment.CenterVertically
			)
			{
				Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start)
				{
					// Both prices null count as equal, so no badge is drawn; a single null price
					// differs from the other and draws the badge.
					if (itemPrice != itemSpecialPrice)
					{
						// Special price shown as a percentage of the regular price
						val percent = ((itemSpecialPrice ?: 1.0) / (itemPrice ?: 1.0) * 100.0).roundToInt()

						Box(contentAlignment = Alignment.Center)
						{
							Image(
								painter = painterResource(R.drawable.fons_descompte),
								null,
								modifier = Modifier
									.width(45.dp)
									.height(28.dp)
							)
							Text(
								modifier = Modifier
									.padding(start = 4.dp, top = 0.dp, end = 12.dp, bottom = 2.dp),
								text = "${percent}%",
								color = Color.White,
								fontSize = 12.sp
							)
						}
					}
					else if (orderProduct != null && orderProduct.linePercent > 0.0)
					{
						Box(contentAlignment = Alignment.Center)
						{
							Image(
								painter = painterResource(R.drawable.fons_descompte),
								null,
								modifier = Modifier
									.width(45.dp)
									.height(28.dp)
							)
							Text(
								modifier = Modifier
									.padding(start = 4.dp, top = 0.dp, end = 12.dp, bottom = 2.dp),
								text = "${orderProduct.linePercent.roundIfNeeded()}%",
								color = Color.White,
								fontSize = 12.sp
							)
						}
					}

					// Only a known stock of zero or less shows the no-stock label; a null stock
					// shows nothing here. The purchase area below treats a null stock as zero
					// instead.
					if (stock != null && (stock ?: 1) <= 0)
					{
						SAutoSizeText(
							stringResource(R.string.product_no_stock),
							modifier = Modifier
								.background(Color.Red)
								.width(90.dp)
								.padding(horizontal = 6.dp, 4.dp),
							fontSizeRange = FontSizeRange(10.sp, 14.sp),
							color = Color.White,
							textAlign = TextAlign.Center
						)
					}
					if (isNew == 1)
					{
						Image(
							painter = painterResource(R.drawable.resource_new),
							null,
							modifier = Modifier.padding(top = 6.dp),
						)
					}
					// This call relies on imagesURL having at least one entry.
					SUrlImage(
						imagesURL.first(),
						Modifier
							.width(90.dp)
							.height(120.dp),
						placeholder = R.drawable.placeholder_product,
						contentDescription = itemName,
						contentScale = ContentScale.Inside
					)
					if (orderProduct == null)
					{
						productLine?.let { line ->
							val onClick = remember(onProductLineClicked, line) {
								{
									onProductLineClicked?.invoke(line)
								}
							}
							SUrlImage(
								url = stringResource(R.string.product_line_url, line.replace(" ", "_").lowercase()),
								modifier = Modifier
									.width(90.dp)
									.height(32.dp)
									.padding(vertical = 4.dp)
									.clickable(
										enabled = (onProductLineClicked != null),
										onClick = onClick
									),
							)
						}
					}
				}
				Column(modifier = Modifier
					.padding(start = 8.dp)
					.fillMaxWidth())
				{

					Row(modifier = Modifier.fillMaxWidth())
					{
						Text(text = stringResource(R.string.product_code), color = GdpGrey)
						Text(
							text = itemId,
							color = GdpMarineBlue,
							modifier = Modifier.padding(start = 4.dp),
							fontWeight = FontWeight.Bold
						)
					}
					if (orderProduct == null)
					{
						Text(
							text = bulletPoints(),
							color = GdpMarineBlue,
							fontSize = 13.sp
						)
					}

					// The total and tax rows are drawn only when a special price exists; that
					// price is used as the charged amount.
					itemSpecialPrice?.let { totalProduct ->
						Row(
							modifier = Modifier
								.padding(top = 6.dp)
								.background(GdpIceBlue)
								.padding(horizontal = 8.dp, vertical = 6.dp),
							verticalAlignment = Alignment.CenterVertically
						)
						{
							Text(
								text = stringResource(R.string.product_total),
								fontWeight = FontWeight.Bold,
								color = GdpMarineBlue,
								modifier = Modifier.weight(1f)
							)
							when
							{
								orderProduct != null                           ->
								{
									if (itemPrice != totalProduct && itemPrice != null)
										Text(
											modifier = Modifier.padding(end = 4.dp),
											text = (itemPrice!! * orderProduct.salesQty).toCurrency(getCurrency(currency)),
											color = GdpMarineBlue,
											fontSize = 12.sp,
											style = TextStyle(textDecoration = TextDecoration.LineThrough)
										)
									Text(
										text = (totalProduct * orderProduct.salesQty).toCurrency(getCurrency(currency)),
										color = GdpMarineBlue,
										fontWeight = FontWeight.Bold,
										fontSize = 16.sp,
										textAlign = TextAlign.End
									)
								}

								// Without an order line, the regular price is struck through only
								// when it exists and differs from the special price.
								itemPrice != totalProduct && itemPrice != null ->
								{
									Text(
										modifier = Modifier.padding(end = 4.dp),
										text = itemPrice!!.toCurrency(getCurrency(currency)),
										color = GdpMarineBlue,
										fontSize = 12.sp,
										style = TextStyle(textDecoration = TextDecoration.LineThrough)
									)

									Text(
										text = totalProduct.toCurrency(getCurrency(currency)),
										color = GdpMarineBlue,
										fontWeight = FontWeight.Bold,
										fontSize = 16.sp,
										textAlign = TextAlign.End
									)
								}

								else                                 ->
								{
									Text(
										text = totalProduct.toCurrency(getCurrency(currency)),
										color = GdpMarineBlue,
										fontWeight = FontWeight.Bold,
										fontSize = 16.sp,
										textAlign = TextAlign.End
									)
								}
							}
						}
						Row(
							modifier = Modifier
								.padding(top = 6.dp)
								.fillMaxWidth()
								.background(GdpVeryLightGrey)
								.padding(horizontal = 8.dp, vertical = 6.dp),
						)
						{
							if (orderProduct == null)
							{
								Text(
									text = stringResource(
										R.string.product_price_unit,
										totalProduct / (quantity ?: 1).toFloat()
									),
									color = GdpLightNavy,
									fontSize = 16.sp,
									modifier = Modifier
										.weight(1f)
										.padding(end = 12.dp)
								)
								Spacer(
									Modifier
										.height(22.dp)
										.width(1.dp)
										.padding(vertical = 4.dp)
										.background(GdpLightNavy)
								)
								Spacer(Modifier.width(12.dp))
							}
							Text(
								text = stringResource(R.string.productCell_lbl_tax),
								color = GdpLightNavy,
								fontSize = 14.sp,
								modifier = Modifier.weight(1f)
							)
						}
					}
					// The box-size row appears only for catalogue cells whose pack holds more than
					// one unit; otherwise the amount row is shown.
					if (orderProduct == null && (quantity ?: 1) > 1)
					{
						Row(
							modifier = Modifier
								.padding(top = 6.dp)
								.fillMaxWidth()
								.background(GdpVeryLightGrey)
								.padding(horizontal = 8.dp, vertical = 6.dp),
							verticalAlignment = Alignment.Top
						)
						{
							Text(
								text = stringResource(
									R.string.productCell_lbl_unityBox,
									retailUnitId.capitalizeFirst(true),
									quantity ?: 1,
								),
								color = GdpLightNavy,
								fontSize = 14.sp,
								textAlign = TextAlign.Center,
								modifier = Modifier.fillMaxWidth()
							)
						}
					}
					else
					{
						Row(
							modifier = Modifier
								.padding(top = 6.dp)
								.fillMaxWidth()
								.background(GdpVeryLightGrey)
								.padding(horizontal = 8.dp, vertical = 6.dp),
							verticalAlignment = Alignment.Top
						)
						{
							// For an order line, the count is rounded to a whole number. Above one
							// unit, the unit name and the per-unit sales price are appended.
							val productQuantityText =
								orderProduct?.let { product ->
									val productQuantity = product.salesQty.roundToInt()
									val productUnitName = product.retailUnitId ?: ""
									// The per-unit price is always formatted with the euro sign,
									// whatever currency was passed in. When salesQty is 1.0 or
									// less, only the unit name follows, with an empty string for a
									// null unit.
									stringResource(R.string.order_product_amount, productQuantity) + if (product.salesQty > 1.0) " ${product.retailUnitId} (${product.salesPrice.toCurrency("€")}/${product.retailUnitId})" else " $productUnitName"
								}
									?: stringResource(R.string.order_product_amount, 1) + " "
							Text(
								text = productQuantityText,
								color = GdpLightNavy,
								fontSize = 14.sp,
								modifier = Modifier.fillMaxWidth()
							)
						}
					}
				}
			}
			if (purchaseEnabled && orderProduct == null)
			{
				// The starting quantity is remembered once per composition, so later changes to
				// lowestQty do not reset it. A null lowestQty starts at 0.
				val currentQuantity = remember { mutableStateOf(lowestQty ?: 0) }
				// A null stock counts as zero here. Missing multipleQty or lowestQty also blocks
				// buying, because the stepper needs both values.
				if ((stock ?: 0) <= 0 || multipleQty == null || lowestQty == null)
				{
					Text(
						text = stringResource(R.string.productCell_lbl_comingSoon),
						modifier = Modifier
							.fillMaxWidth()
							.padding(top = 4.dp),
						color = GdpSicklyGreen,
						textAlign = TextAlign.Center,
						fontWeight = FontWeight.Bold,
						fontSize = 14.sp
					)
					// A delivery date is shown only when it is still in the future; past or
					// missing dates show nothing.
					firstDlvDateObject?.let { dateString ->
						if (dateString.after(Date()))
						{
							Text(
								text = stringResource(
									R.string.productCell_lbl_comingStock,
									dateString.toString("dd/MM/yyyy")
								),
								modifier = Modifier
									.fillMaxWidth()
									.padding(top = 2.dp),
								color = GdpMarineBlue,
								textAlign = TextAlign.Center,
								fontSize = 13.sp
							)
						}
					}
					GdpButton(
						text = stringResource(R.string.productCell_btn_remember),
						modifier = Modifier.padding(start = 6.dp, top = 8.dp, end = 6.dp),
						onClick = { requestStock(this@Product) },
						backgroundColor = ButtonDefaults.buttonColors(GdpMarineBlue),
						borderColor = GdpSicklyGreen
					)
					// An empty alternative id is treated like a null one, so no button appears.
					altItemId?.nullIfEmpty()?.let {
						GdpButton(
							text = stringResource(R.string.productCell_btn_showAlternative),
							modifier = Modifier.padding(start = 6.dp, top = 4.dp, end = 6.dp),
							onClick = {
								BaseProductActivity.gdpBrowserUrl(
									context,
									ProductDetailsActivity.getProductUrl(it)
								)
							},
						)
					}
				}
				else
				{
					DrawPurchaseButtons(
						currency,
						currentQuantity.value,
						onQuantityChange = { quantity ->
							currentQuantity.value = quantity
						},
						onAdd = onAdd
					)
				}
			}
			// The out-of-stock quantity stepper needs the flag, a state to write into, and a
			// logged-in user; if any is missing, nothing is drawn.
			if (outOfStockButtons && outOfStockQty != null && isLoggedIn)
			{
				// The caller's state object is kept across recompositions. Changes made here write
				// straight into outOfStockQty, so the caller sees them.
				val currentQuantity = remember { outOfStockQty }
				val focusManager = LocalFocusManager.current
				// The field text is remembered separately from the number, so partial typing can
				// differ from the stored quantity until a valid value is accepted.
				val textState =
					remember {
						mutableStateOf(
							currentQuantity.value.toString()
						)
					}

				Row(
					modifier = Modifier
						.height(30.dp)
						.width(90.dp)
						.border(1.dp, GdpMarineBlue)
						.background(Color.White),
					verticalAlignment = Alignment.CenterVertically
				)
				{
					Row(
						modifier = Modifier
							.fillMaxHeight()
							.weight(1f)
							.background(GdpVeryLightGrey)
							.alpha(if (lowestQty != null) 1f else 0.5f)
							.clickable(onClick = {
								// Step down by multipleQty only while above lowestQty
								if (lowestQty != null)
								{
									// The step down happens only while the value is strictly above
									// lowestQty; a null multipleQty steps by 1. Each step must
									// also rewrite the text, or the field would keep the old
									// number.
									if (currentQuantity.value > (lowestQty ?: 0))
									{
										currentQuantity.value -= (multipleQty ?: 1)
										textState.value = currentQuantity.value.toString()
									}
								}
								focusManager.clearFocus(true)
							}),
						verticalAlignment = Alignment.CenterVertically
					)
					{
						Text(
							modifier = Modifier.fillMaxWidth(),
							text = "-",
							color = GdpMarineBlue,
							fontSize = 20.sp,
							fontWeight = FontWeight.Bold,
							textAlign = TextAlign.Center
						)
					}
					Spacer(
						Modifier
							.width(1.dp)
							.fillMaxHeight()
							.background(GdpMarineBlue)
					)
					Box(modifier = Modifier
						.weight(1f)
						.fillMaxHeight(), contentAlignment = Alignment.Center)
					{
						BasicTextField(
							value = textState.value,
							onValueChange = { text ->
								if (text == "" || text.filter({ it.isDigit() }) != "")
								{
									// An empty field becomes 1. Both an empty field and a typed 1
									// leave the quantity and the text unchanged, so clearing the
									// field does not show up in the shared state.
									var size = 1
									if (text != "")
										size = text.toInt()
									if (size != 1)
									{
										currentQuantity.value = size
										textState.value = size.toString()
									}
								}
							},
							Modifier
								.fillMaxWidth()
								.padding(vertical = 6.dp),
							textStyle = LocalTextStyle.current.copy(textAlign = TextAlign.Center),
							keyboardOptions = KeyboardOptions(
								keyboardType = KeyboardType.Number,
								imeAction = ImeAction.Done
							),
							keyboardActions = KeyboardActions(
								onAny = {
									focusManager.clearFocus()
								}
							),
							singleLine = true,
							maxLines = 1
						)
					}
					Spacer(
						Modifier
							.width(1.dp)
							.fillMaxHeight()
							.background(GdpMarineBlue)
					)
					Row(
						modifier = Modifier
							.fillMaxHeight()
							.weight(1f)
							.background(GdpVeryLightGrey)
							.alpha(if (lowestQty != null) 1f else 0.5f)
							.clickable(onClick = {
								if (multipleQty != null)
								{
									// The step up adds multipleQty with no upper limit here, then
									// mirrors the new value into the field text.
									currentQuantity.value += (multipleQty ?: 1)
									textState.value = currentQuantity.value.toString()
								}
								focusManager.clearFocus(true)
							}),
						verticalAlignment = Alignment.CenterVertically
					)
					{
						Text(
							modifier = Modifier.fillMaxWidth(),
							text = "+",
							color = GdpMarineBlue,
							fontSize = 20.sp,
							fontWeight = FontWeight.Bold,
							textAlign = TextAlign.Center
						)
					}
				}
			}
		}
	}
}
