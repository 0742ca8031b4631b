/*
 * Holds composable lambdas for previews: an icon for removing a cart line, and two sample cart
 * lines built from inline JSON. Each sample is parsed on its own with Gson; a failure is logged
 * and drops only that line. The parsed lines are then drawn through CartItem.Draw with a 12 dp gap
 * between them. The internal getters return the stored lambdas, and since these are @JvmField
 * vars, a replacement lambda is what the getters then return.
 */
package com.alletia.gdp.model

import android.text.TextUtils
import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.R

// Remove icon and sample cart lines drawn in the previews.
object CartItemLambdas {
    /**
     * Draws the remove drawable, with "Remove" as the content description that accessibility
     * services read.
     */
    @JvmField
    var removeIcon: @Composable () -> Unit = {
        Image(painterResource(R.drawable.eliminar), "Remove")
    }

    @JvmField
    var sampleCartLines: @Composable () -> Unit = {
        Column {
            // In this sample grossAmount is salesQty times salesPrice, 3 × 43.2 = 129.6. With
            // linePercent 0 the price stays 129.6, giving an undiscounted reference row.
            val firstJson = "{\"itemId\":\"101.75\",\"itemName\":\"SERVILLETAS ECOLABEL 1 CAPA 'MINI SERVIS' 23 G/M2 17x17 CM NATURAL TISSUE RECICLADO (9600 UNID.)\",\"imagesURL\":[\"https://shop.example/ImgService/ImgHandler.ashx?itemId=101.75&categoryId=IMG-MAIN&width=400&height=400\",\"https://shop.example/ImgService/ImgHandler.ashx?itemId=101.75&categoryId=IMG-01&width=400&height=400\"],\"salesQty\":3.0,\"grossAmount\":129.6,\"linePercent\":0.0,\"price\":129.6,\"retailUnitId\":\"CAJA\",\"salesPrice\":43.2,\"isSample\":0,\"whatAreYouBuying\":\"Est\u00e1 comprando 3 CAJA x 9600 unidades. \"}"
            // An empty string or JSON that Gson cannot parse yields null, and the null line is
            // then skipped, so a bad sample never breaks the preview.
            val item: CartItem? = if (!TextUtils.isEmpty(firstJson)) {
                try {
                    // The TypeToken carries the full target type to Gson; the exception is caught
                    // and logged rather than rethrown.
                    Gson().fromJson<CartItem>(firstJson, object : TypeToken<CartItem>() {}.type)
                } catch (e: Exception) {
                    Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                    null
                }
            } else {
                null
            }
            // The first argument is this line's position and the second is the total of two lines;
            // the empty lambda ignores remove taps.
            item?.Draw(0, 2) {}
            // The gap is drawn unconditionally, even when the first line failed to parse.
            Spacer(Modifier.height(12.dp))
            // This line sets linePercent to 50 on a gross of 42.0, giving a price of 21.0, so a
            // discounted row can be compared with the undiscounted one above.
            val secondJson = "{\"itemId\":\"161.42\",\"itemName\":\"CESTAS REDONDAS  \u00d8 25,2x7,6 CM NEGRO ACERO (1 UNID.)\",\"imagesURL\":[\"https://shop.example/ImgService/ImgHandler.ashx?itemId=161.42&categoryId=IMG-MAIN&width=400&height=400\",\"https://shop.example/ImgService/ImgHandler.ashx?itemId=161.42&categoryId=IMG-01&width=400&height=400\"],\"salesQty\":6.0,\"grossAmount\":42.0,\"linePercent\":50.0,\"price\":21.0,\"retailUnitId\":\"PAQ.\",\"salesPrice\":7.0,\"isSample\":0,\"whatAreYouBuying\":\"Est\u00e1 comprando 6 PAQ. x 1 unidades. \"}"
            // Parsed independently of the first line, so one bad sample still leaves the other
            // drawn.
            val item1: CartItem? = if (!TextUtils.isEmpty(secondJson)) {
                try {
                    // A new Gson and an anonymous TypeToken are built on every recomposition of
                    // the preview.
                    Gson().fromJson<CartItem>(secondJson, object : TypeToken<CartItem>() {}.type)
                } catch (e: Exception) {
                    Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                    null
                }
            } else {
                null
            }
            // Index 1 of 2 marks this as the last line, against index 0 above.
            item1?.Draw(1, 2) {}
        }
    }

    /**
     * Returns the stored lambda itself; calling the result inside composition draws the icon.
     */
    internal fun getRemoveIcon() = removeIcon

    internal fun getSampleCartLines() = sampleCartLines
}
