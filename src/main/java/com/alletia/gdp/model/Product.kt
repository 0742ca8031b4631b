/*
 * Holds one catalogue product as decoded by Moshi, where the @Json names map the capitalised keys,
 * and lets it travel between Android components as a Parcelable and draw itself with Jetpack
 * Compose. writeToParcel and CREATOR.createFromParcel must walk the fields in exactly the same
 * order, with an int presence flag before each nullable number and before the compatibility list.
 * On screen, DrawCard wraps DrawFlat in a clickable card. DrawFlat shows badges, image, code,
 * prices and quantity rows, then either DrawPurchaseButtons, a coming-soon block or an
 * out-of-stock stepper, and its remembered quantity reaches DrawPurchaseButtons as amount plus
 * onAmountChanged. DrawImagePager is a separate full-screen gallery over imagesURL.
 */
package com.alletia.gdp.model

import android.os.Parcel
import android.os.Parcelable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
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
import androidx.compose.ui.graphics.RectangleShape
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
import com.alletia.gdp.R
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
import com.alletia.scomposecomponents.components.SHorizontalImagePager
import com.alletia.scomposecomponents.components.SUrlImage
import com.google.accompanist.pager.ExperimentalPagerApi
import com.alletia.skotlinextensions.capitalizeFirst
import com.alletia.skotlinextensions.nullIfEmpty
import com.alletia.skotlinextensions.roundIfNeeded
import com.alletia.skotlinextensions.toCurrency
import com.alletia.skotlinextensions.toDate
import com.alletia.skotlinextensions.toString
import com.squareup.moshi.Json
import java.util.ArrayList
import java.util.Date
import kotlin.collections.first
import kotlin.math.roundToInt
import kotlin.text.replace

/**
 * Every property is a var, so a Product can be changed after decoding. itemId, itemName, imagesURL
 * and retailUnitId are the only non-null fields, and createFromParcel applies !! to exactly these
 * four reads.
 */
class Product(
        var itemId: String,
        var itemName: String,
        var description: String? = null,
        var material: String? = null,
        var colour: String? = null,
        var size: String? = null,
        var grammage: String? = null,
        var capacity: String? = null,
        var imagesURL: List<String>,
        var retailUnitId: String,
        var lowestQty: Int? = null,
        var multipleQty: Int? = null,
        var itemPrice: Double? = null,
        var itemSpecialPrice: Double? = null,
        var stock: Int? = null,
        @Json(name = "IsNew")
        var isNew: Int? = null,
        @Json(name = "AltItemId")
        var altItemId: String? = null,
        @Json(name = "FirstDlvDate")
        var firstDlvDate: String? = null,
        var quantity: Int? = null,
        @Json(name = "MainCatalog")
        var mainCatalog: String? = null,
        @Json(name = "MainCatalogPage")
        var mainCatalogPage: Int? = null,
        @Json(name = "ProductLine")
        var productLine: String? = null,
        @Json(name = "MultiLineDisc")
        var multiLineDisc: String? = null,
        @Json(name = "PackagesPerBox")
        var packagesPerBox: Int? = null,
        var itemSpecs: ProductSpecs? = null,
        @Json(name = "Compatibilities")
        var compatibilities: List<ProductCompatibility>? = null
) : Parcelable {
    companion object {
        // Nullable values are preceded by an int flag: 0 means null, anything else means a value follows.
        @JvmField
        val CREATOR: Parcelable.Creator<Product> = object : Parcelable.Creator<Product> {
            // The suppression covers the cast of the rebuilt ArrayList<ProductCompatibility?> to
            // List<ProductCompatibility>, which the compiler cannot check because readParcelable
            // returns a nullable value.
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(inParcel: Parcel): Product {
                // Kotlin evaluates constructor arguments left to right, so these reads consume the
                // parcel in the order writeToParcel wrote it. Adding, removing or reordering a
                // field on one side only shifts every later value. Each flagged number reads the
                // flag first and then, for a non-zero flag, the value: the ints 1, 12 give
                // lowestQty 12, while a lone 0 gives null and the next read starts on the
                // following field.
                return Product(inParcel.readString()!!,
                        inParcel.readString()!!,
                        inParcel.readString(),
                        inParcel.readString(),
                        inParcel.readString(),
                        inParcel.readString(),
                        inParcel.readString(),
                        inParcel.readString(),
                        inParcel.createStringArrayList()!!,
                        inParcel.readString()!!,
                        if (inParcel.readInt() == 0) null else inParcel.readInt(),
                        if (inParcel.readInt() == 0) null else inParcel.readInt(),
                        if (inParcel.readInt() == 0) null else inParcel.readDouble(),
                        if (inParcel.readInt() == 0) null else inParcel.readDouble(),
                        if (inParcel.readInt() == 0) null else inParcel.readInt(),
                        if (inParcel.readInt() == 0) null else inParcel.readInt(),
                        inParcel.readString(),
                        inParcel.readString(),
                        if (inParcel.readInt() == 0) null else inParcel.readInt(),
                        inParcel.readString(),
                        if (inParcel.readInt() == 0) null else inParcel.readInt(),
                        inParcel.readString(),
                        inParcel.readString(),
                        if (inParcel.readInt() == 0) null else inParcel.readInt(),
                        inParcel.readParcelable(Product::class.java.classLoader),
                        if (inParcel.readInt() != 0) inParcel.readInt().let { count ->
                            ArrayList<ProductCompatibility?>(count).apply {
                                // count was written by writeToParcel as the list size, so exactly
                                // that many nested parcelables follow. An empty list round-trips
                                // as flag 1 and count 0, and comes back as an empty list rather
                                // than null.
                                repeat(count) {
                                    add(inParcel.readParcelable(Product::class.java.classLoader))
                                }
                            } as List<ProductCompatibility>
                        } else null)
            }

            // Required by Parcelable.Creator for building typed arrays; every slot starts as null.
            override fun newArray(size: Int): Array<Product?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Joins material, size, capacity, colour and the pack quantity, in that fixed order, through
     * the addIfValid extension. A null quantity is passed as an empty string rather than skipped
     * at the call site. DrawFlat uses the result as the description line of catalogue cells.
     */
    private fun bulletPoints(): String {
        val sb = StringBuilder()
        sb.addIfValid(material)
        sb.addIfValid(size)
        sb.addIfValid(capacity)
        sb.addIfValid(colour)
        sb.addIfValid(quantity?.toString() ?: "")
        return sb.toString()
    }

    /**
     * Collects the translated name of each application in itemSpecs, passing ", " to addIfValid.
     * The result is an empty string when itemSpecs, its applications or their values are null.
     */
    fun getApplications(): String {
        val sb = StringBuilder()
        itemSpecs?.applications?.values?.forEach {
            sb.addIfValid(it.translated, ", ")
        }
        return sb.toString()
    }

    /**
     * Uses the same joining as getApplications, but over the certificates of itemSpecs.
     */
    fun getCertificates(): String {
        val sb = StringBuilder()
        itemSpecs?.certificates?.values?.forEach {
            sb.addIfValid(it.translated, ", ")
        }
        return sb.toString()
    }

    /**
     * Parses firstDlvDate with the date-time pattern given here through the toDate extension. The
     * result is nullable, and DrawFlat shows the restock line only when this yields a Date.
     */
    fun getFirstDlvDateObject(): Date? {
        return firstDlvDate.toDate("yyyy-MM-dd'T'HH:mm:ss")
    }


    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Nullable numbers are written as a presence flag (0/1) followed by the value.
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Each nullable number is written with !! after its null test because these are mutable
        // properties, which Kotlin will not smart-cast; the test and the write are two separate
        // reads of the property.
        out.apply {
            writeString(itemId)
            writeString(itemName)
            writeString(description)
            writeString(material)
            writeString(colour)
            writeString(size)
            writeString(grammage)
            writeString(capacity)
            // Paired with createStringArrayList on the read side.
            writeStringList(imagesURL)
            writeString(retailUnitId)
            // For example, lowestQty = 12 writes 1 then 12, while null writes only 0;
            // createFromParcel relies on the flag to know whether to read a second int.
            if (lowestQty == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(lowestQty!!)
            }
            if (multipleQty == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(multipleQty!!)
            }
            if (itemPrice == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(itemPrice!!)
            }
            if (itemSpecialPrice == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeDouble(itemSpecialPrice!!)
            }
            if (stock == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(stock!!)
            }
            if (isNew == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(isNew!!)
            }
            writeString(altItemId)
            writeString(firstDlvDate)
            if (quantity == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(quantity!!)
            }
            writeString(mainCatalog)
            if (mainCatalogPage == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(mainCatalogPage!!)
            }
            writeString(productLine)
            writeString(multiLineDisc)
            if (packagesPerBox == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(packagesPerBox!!)
            }
            // itemSpecs is written as a nested Parcelable, which records its class so
            // readParcelable can rebuild it with Product's class loader; a null itemSpecs
            // round-trips as null.
            writeParcelable(itemSpecs, flags)
            // The list is the last field: flag, then size, then each element, matching the
            // repeat(count) loop in createFromParcel.
            if (compatibilities == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(compatibilities!!.size)
                compatibilities!!.forEach {
                    writeParcelable(it, flags)
                }
            }
        }
    }

	/**
	 * Draws the complete product cell without a surrounding card. A non-null orderProduct switches
	 * it into order-line mode: prices are multiplied by its salesQty, the description, unit price,
	 * product line logo and purchase controls are hidden, and the quantity row shows the ordered
	 * amount. outOfStockButtons, together with a non-null outOfStockQty and a logged-in user, adds
	 * a free quantity stepper bound directly to outOfStockQty. Callbacks are only forwarded; this
	 * method never assigns any Product property.
	 */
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
		// isLoggedIn is read through Compose's State delegate, so the cell recomposes when it
		// changes; it only gates the out-of-stock stepper.
		val isLoggedIn by getRememberIsLoggedIn()
		Column(
			modifier = Modifier
				.fillMaxWidth()
				.padding(12.dp)
		)
		{
			// The header row appears whenever outOfStockButtons is set, even when a missing
			// outOfStockQty or login suppresses the stepper further down.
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
				// Left column: discount badge, stock and new markers, main image and, outside
				// order mode, the product line logo, stacked top to bottom.
				Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start)
				{
					// The badge is drawn only when both prices exist and differ.
					if (itemPrice != null && itemSpecialPrice != null && itemPrice != itemSpecialPrice)
					{
						// Discount shown as a percentage of the regular price
						val percent = ((1.0 - (itemSpecialPrice ?: 1.0) / (itemPrice ?: 1.0)) * 100.0).roundToInt()

						// For example, itemPrice 20.0 and itemSpecialPrice 15.0 give (1 − 15/20) ×
						// 100 = 25, shown as "25%". A special price of 25.0 against 20.0 gives
						// −25.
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
						// Reached only when the product itself has no distinct special price. An
						// order line with a positive linePercent then gets the same badge, with
						// its value formatted by roundIfNeeded.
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

					// The red no-stock label needs a known stock of zero or less, so a null stock
					// shows nothing here, while the purchase block below treats a null stock as
					// out of stock.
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
					// isNew is an int flag, and only the exact value 1 shows the new marker.
					if (isNew == 1)
					{
						Image(
							painter = painterResource(R.drawable.resource_new),
							null,
							modifier = Modifier.padding(top = 6.dp),
						)
					}
					// A product without images gets an empty url.
					SUrlImage(
						imagesURL.firstOrNull().orEmpty(),
						Modifier
							.width(90.dp)
							.height(120.dp)
							.clickable(onClick = onImageClicked),
						placeholder = R.drawable.placeholder_product,
						contentDescription = itemName,
						contentScale = ContentScale.Inside
					)
					if (orderProduct == null)
					{
						// The click handler is remembered keyed on the callback and the line, so
						// the same instance survives recompositions until either of them changes.
						productLine?.let { line ->
							val onClick = remember(onProductLineClicked, line) {
								ProductLineClick(onProductLineClicked, line)
							}
							// The logo URL comes from a format string resource, with the line name
							// lowercased and spaces turned into underscores, so "Office Paper"
							// becomes "office_paper". The image is clickable only when
							// onProductLineClicked is given.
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
				// Right column: product code, description, price block and quantity row; its start
				// padding separates it from the image column.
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
					// The bulletPoints line is hidden for order lines.
					if (orderProduct == null)
					{
						Text(
							text = bulletPoints(),
							color = GdpMarineBlue,
							fontSize = 13.sp
						)
					}

					// The whole price block, including the tax row, depends on itemSpecialPrice
					// alone. Without it nothing is shown, even when itemPrice is set; with it,
					// totalProduct is the price being charged.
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
							// The first matching branch wins: order lines, then a catalogue
							// product whose regular price differs from the special one, then a
							// single price.
							when
							{
								orderProduct != null                           ->
								{
									// In order mode both prices are line totals. For example,
									// itemPrice 4.5, special price 3.0 and salesQty 3.0 show 13.5
									// struck through beside 9.0, before currency formatting.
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

								// Catalogue mode with a real discount shows the regular price
								// struck through, then the special price.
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
							// The unit price is the special price divided by the pack quantity,
							// with a null quantity counted as 1, so 12.0 with quantity 6 passes
							// 2.0 to the format string. The unit price and its divider are omitted
							// for order lines, which leaves only the tax label.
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
					// A catalogue product sold in packs of more than one shows the pack row with
					// retailUnitId and quantity. Everything else, including every order line,
					// falls to the amount row below.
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
							// For an order line the text is the ordered amount rounded to a whole
							// number plus its unit, and for amounts above 1 it also adds the unit
							// price. For example, salesQty 3.0 with unit "box" gives the amount
							// string followed by " box (<price>/box)". Without an order line it
							// shows the amount 1 and a trailing space.
							val productQuantityText =
								orderProduct?.let { product ->
									val productQuantity = product.salesQty.roundToInt()
									val productUnitName = product.retailUnitId ?: ""
									// The unit price in the longer form is formatted with a fixed
									// euro symbol rather than through getCurrency(currency).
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
			// Purchase controls exist only in catalogue mode, and the caller can switch them off.
			if (purchaseEnabled && orderProduct == null)
			{
				// The chosen quantity starts at lowestQty, or at 0 when that is null, and is
				// remembered without keys, so a later change to lowestQty does not reset it.
				val currentQuantity = remember { mutableStateOf(lowestQty ?: 0) }
				// Buying needs positive stock and both quantity rules, and a null stock counts as
				// none here. Otherwise the cell offers a stock reminder and possibly a button for
				// the alternative item.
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
					// The expected-stock date is shown only when it lies after the current moment,
					// formatted as day/month/year.
					getFirstDlvDateObject()?.let { dateString ->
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
					// requestStock receives this Product instance itself.
					GdpButton(
						text = stringResource(R.string.productCell_btn_remember),
						modifier = Modifier.padding(start = 6.dp, top = 8.dp, end = 6.dp),
						onClick = { requestStock(this@Product) },
						colors = ButtonDefaults.buttonColors(GdpMarineBlue),
						textColor = GdpSicklyGreen
					)
					// The alternative button appears only when altItemId?.nullIfEmpty() yields a
					// value; its click object is built from the context and that id.
					altItemId?.nullIfEmpty()?.let {
						GdpButton(
							text = stringResource(R.string.productCell_btn_showAlternative),
							modifier = Modifier.padding(start = 6.dp, top = 4.dp, end = 6.dp),
							onClick = ProductAlternativeOpenDetail(context, it),
						)
					}
				}
				else
				{
					// The remembered quantity is hoisted here. DrawPurchaseButtons gets its
					// current value and writes changes back through onAmountChanged, and the state
					// change recomposes it with the new amount.
					DrawPurchaseButtons(
						currency,
						currentQuantity.value,
						onAmountChanged = { quantity ->
							currentQuantity.value = quantity
						},
						onAdd = onAdd
					)
				}
			}
			// The out-of-stock stepper needs all three conditions: the flag, a caller-owned
			// quantity state and a logged-in user.
			if (outOfStockButtons && outOfStockQty != null && isLoggedIn)
			{
				// The caller's MutableState is used directly, so every change here is visible to
				// whoever passed outOfStockQty; remember only pins the first instance passed.
				val currentQuantity = remember { outOfStockQty }
				val focusManager = LocalFocusManager.current
				// textState mirrors the number as text for the field and is seeded once from the
				// quantity; each button updates both states together so they stay in step.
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
									// For example, with lowestQty 4 and multipleQty 2, a value of
									// 8 steps to 6, then to 4, then stays at 4. A null multipleQty
									// steps by 1.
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
						// Input that contains a non-digit is ignored by leaving both states
						// unchanged, so the field keeps its old text.
						BasicTextField(
							value = textState.value,
							onValueChange = { text ->
								if (text == "" || text.all { it.isDigit() })
								{
									// Empty text and the value 1 both resolve to 1, and 1 leaves
									// both states as they were. Any other number, such as "12",
									// sets the quantity to 12 and rewrites the text from the
									// parsed value, so "012" becomes "12".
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
									// The increment has no upper bound, and a null multipleQty
									// makes the click only clear focus.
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

    /**
     * Wraps DrawFlat in a square, elevated card with margins; isFirst and isLast enlarge only the
     * top or bottom margin, giving a list extra space at its ends. outOfStockButtons and
     * outOfStockQty are not forwarded, so cards never show the out-of-stock header or stepper.
     * Unlike DrawFlat, requestStock has no default here.
     */
    @Composable
    fun DrawCard (
        isFirst : Boolean = false,
        isLast : Boolean = false,
        orderProduct: OrderProduct? = null,
        currency : String = "EUR",
        onImageClicked: () -> Unit = {},
        purchaseEnabled : Boolean = true,
        requestStock : ((Product) -> Unit),
        onProductLineClicked : ((String) -> Unit)? = null,
        onAdd : (Product, Int) -> Unit = { _, _ -> })
    {
        val context = LocalContext.current
        Card(
            Modifier
                .padding(
                    start = 16.dp,
                    top = when {
                        isFirst -> 18.dp
                        else -> 2.dp
                    },
                    end = 16.dp,
                    bottom = when {
                        isLast -> 22.dp
                        else -> 6.dp
                    }
                )
                .fillMaxWidth()
                .clickable {
                    // A tap on the card that no inner clickable consumes builds the detail-opening
                    // object for this product and invokes it at once.
                    ProductCardOpenDetail(context, this@Product).invoke()
                },
            shape = RectangleShape,
            elevation = 4.dp
        ) {
            // DrawFlat is called inside the card's content, so the card's padding and elevation
            // frame the flat cell.
            this.DrawFlat(
                orderProduct = orderProduct,
                currency = currency,
                onImageClicked = onImageClicked,
                purchaseEnabled = purchaseEnabled,
                requestStock = requestStock,
                onProductLineClicked = onProductLineClicked,
                onAdd = onAdd
            )
        }
    }

    // Full-screen pager over the product images, with a close button in the top-left corner.
    @OptIn(ExperimentalFoundationApi::class, ExperimentalPagerApi::class)
    @Composable
    fun DrawImagePager(
        page: Int = 0,
        close: () -> Unit,
    ) {
        // The backdrop is black and full-screen. The close-button Box is declared after the pager,
        // so it is drawn on top of it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.Center,
        ) {
            // The pager opens at page, which is not checked against
            // the list size here.
            SHorizontalImagePager(
                modifier = Modifier
                    .fillMaxSize(),
                selectedColor = GdpSicklyGreen,
                unselectedColor = GdpMarineBlue,
                imageUrlList = imagesURL,
                defaultSelectedIndex = page,
                zoomable = true
            )
            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart
            ) {
                val context = LocalContext.current
                // The close icon gets a 48 dp square touch area, and ContentScale.Inside keeps the
                // image no larger than its own size. This method keeps no visibility state; the
                // caller decides when to stop showing it.
                Image(
                    painter = painterResource(id = R.drawable.close),
                    contentDescription = context.getString(R.string.close),
                    modifier = Modifier
                        .size(48.dp)
                        .clickable {
                            close.invoke()
                        },
                    contentScale = ContentScale.Inside)
            }
        }
    }


    // Quantity stepper (minus / editable amount / plus) next to the add-to-cart button
    @Composable
    fun DrawPurchaseButtons(
            currency: String,
            amount: Int,
            onAmountChanged: (Int) -> Unit,
            modifier: Modifier = Modifier,
            onAdd: (product: Product, amount: Int) -> Unit
    ) {
        // The state is hoisted: amount comes from the caller and changes leave through
        // onAmountChanged. The handler objects below capture the amount of the current composition
        // and are rebuilt when a new amount recomposes this method.
        val focusManager = LocalFocusManager.current
        // textState is remembered without keys, so it keeps its first text across recompositions,
        // and only the handlers that receive it can change it.
        var textState = remember { mutableStateOf(amount.toString()) }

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

            Row(
                    modifier =
                            Modifier
                                    .weight(1f)
                                    .border(width = 1.dp, color = GdpMarineBlue)
                                    .background(Color.White),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
            ) {
                // The decrement, text field and increment share the stepper equally through
                // weight, while the stepper and the add-to-cart column split the row around an 8
                // dp gap.
                Row(
                        modifier =
                                Modifier
                                        .fillMaxHeight()
                                        .weight(1f)
                                        .background(GdpVeryLightGrey)
                                        .clickable(
                                                onClick =
                                                        ProductPurchaseQuantityDecrement(
                                                                focusManager,
                                                                amount,
                                                                this@Product,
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
                Spacer(
                        modifier =
                                Modifier.width(1.dp).fillMaxHeight().background(GdpMarineBlue)
                )
                Box(
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                        contentAlignment = Alignment.Center
                ) {
                    // The text-change handler is remembered keyed on onAmountChanged and
                    // textState, so one instance serves repeated recompositions. The keyboard
                    // action, like the add-to-cart button, captures amount and this Product.
                    BasicTextField(
                            value = textState.value,
                            onValueChange =
                                    remember(onAmountChanged, textState) {
                                        ProductPurchaseQuantityTextChange(onAmountChanged, textState)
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
                                                    ProductPurchaseKeyboardAdd(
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
                Row(
                        modifier =
                                Modifier
                                        .fillMaxHeight()
                                        .weight(1f)
                                        .background(GdpVeryLightGrey)
                                        .clickable(
                                                onClick =
                                                        ProductPurchaseQuantityIncrement(
                                                                focusManager,
                                                                amount,
                                                                this@Product,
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

            // The whole blue column is the add-to-cart target, and the weighted spacers above and
            // below centre the label row and the price vertically.
            Column(
                    modifier =
                            Modifier
                                    .weight(1f)
                                    .background(GdpMarineBlue)
                                    .fillMaxHeight()
                                    .clickable(
                                            onClick =
                                                    ProductPurchaseAddToCart(
                                                            onAdd,
                                                            this@Product,
                                                            amount
                                                    )
                                    ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.weight(1f))
                Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                ) {
                    Spacer(modifier = Modifier.weight(1f))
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
                // Shows what the current amount would cost: the special price, else the regular
                // price, else 0.0, times amount. For example, with no special price, itemPrice 2.5
                // and amount 4 show 10.0 before currency formatting.
                Text(
                        text =
                                ((itemSpecialPrice ?: itemPrice ?: 0.0) * amount)
                                        .toCurrency(getCurrency(currency)),
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
