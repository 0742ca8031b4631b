package com.alletia.gdp.model

import android.text.TextUtils
import android.util.Log
import androidx.compose.runtime.Composable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

// Sample order drawn in the preview.
object OrderLambdas {
    @JvmField
    var sampleOrder: @Composable () -> Unit = {
        val json = "{\"salesId\":\"V1356234\",\"quantity\":1,\"salesOriginId\":\"WEB\",\"createdDateTime\":\"2021-05-14T14:39:14\",\"currencyCode\":\"EUR\",\"languageId\":\"ES\",\"salesName\":\"Test\",\"invoicingAddress\":\"\",\"paymMode\":\"Pago con Targeta\\nTarjeta de credito\\n\",\"deliveryName\":\"test\",\"deliveryAddress\":\"Test\\n28034 MADRID\\nEspa\u00f1a\",\"salesCarrier\":\"DHL - GUIPUZCOANA\",\"salesStatus\":3,\"salesStatusTxt\":\"Facturado\",\"orderComments\":\"\",\"orderStatus\":\"Enviado\",\"urlTracking\":\"https://clientesparcel.dhl.es/LiveTracking/ModificarE nvio/1726725010\",\"sumLineDisc\":0.0,\"salesBalance\":20.0,\"endDisc\":0.0,\"sumMarkup\":2.95,\"sumTax\":4.82,\"confirmAmount\":27.77,\"markupLines\":[{\"title\":\"PORTES\",\"amount\":2.95}]}"
        val order: Order? = if (!TextUtils.isEmpty(json)) {
            try {
                // Any parse error is logged and turns into null, so the preview shows nothing
                // instead of failing.
                Gson().fromJson<Order>(json, object : TypeToken<Order>() {}.type)
            } catch (e: Exception) {
                Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                null
            }
        } else {
            null
        }
        order?.Draw {}
    }

    internal fun getSampleOrder() = sampleOrder
}
