package com.alletia.gdp.composables

import android.text.TextUtils
import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.alletia.gdp.model.Product

/**
 * Holds one reassignable composable that renders ProductOutOfStockScreen with a fixed product
 * parsed from JSON.
 */
@Suppress("ktlint", "detekt")
object ProductOutOfStockScreenLambdas {
    /**
     * state starts true and is passed first, followed by the parsed product and a no-op callback.
     * The sample JSON carries stock 0.
     */
    internal var sampleScreen: @Composable () -> Unit = {
        val state = mutableStateOf(true)
        // Sample product shown on the screen
        val message =
            "{\"itemId\":\"105.35\",\"itemName\":\"MANTELINES OFFSET 'ART NOUVEAU' 70 G/M2 31x43 CM CUATRICROMÍA PAPEL (2000 UNID.)\",\"description\":\"Si usted es de los que quieren dar un toque diferente a su mesa y apuesta por la practicidad, este es su producto. Además de la importante función de proteger, los mantelines le permiten decorar aportando un toque de personalidad y con diseños exclusivos para cada mesa. Al mismo tiempo, este producto de un solo uso le ofrece una mayor comodidad de servicio a un precio y calidad óptimos.\\nEn este caso el material utilizado es el papel offset de 70 g/m2, con calidad fotográfica. Van provistos de un gofrado en continuo que realza la buena presentación del producto y se sirven con una cómoda bandeja de micro canal. Puede escoger entre más de treinta diseños diferentes, divertidos y elegantes.\",\"material\":\"PAPEL\",\"colour\":\"CUATRICROMÍA\",\"size\":\"31x43 CM\",\"grammage\":\"70 G/M2\",\"capacity\":\"\",\"imagesURL\":[\"http://images.shop.example/AppWebSvc/ImgHandler.ashx?itemId=105.35&categoryId=IMG-MAIN&width=400&height=400\"],\"retailUnitId\":\"CAJA\",\"lowestQty\":1.0,\"multipleQty\":1.0,\"itemPrice\":98.0,\"IsNew\":0,\"AltItemId\":\"\",\"FirstDlvDate\":\"1900-01-01T00:00:00\",\"itemSpecialPrice\":98.0,\"stock\":0,\"quantity\":2000,\"itemSpecs\":{\"applications\":{\"translation\":\"Usos\",\"values\":[{\"id\":\"RecyclableProduct\",\"translated\":\"Reciclable\"},{\"id\":\"Biodegradable\",\"translated\":\"Biodegradable\"}]},\"certificates\":{\"translation\":\"Certificados\",\"values\":[{\"id\":\"Biodegradable\",\"translated\":\"Biodegradable\"},{\"id\":\"FoodSector\",\"translated\":\"Apto para contacto con alimentos\"},{\"id\":\"ISO9001\",\"translated\":\"ISO 9001\"},{\"id\":\"SanitaryRegistration\",\"translated\":\"Registro Sanitario Empresas Alimentarias\"},{\"id\":\"GoodManufPractices\",\"translated\":\"Buenas prácticas de fabricación\"},{\"id\":\"REACHConformity\",\"translated\":\"Reglamento REACH\"},{\"id\":\"PEFCCode\",\"translated\":\"Código PEFC\",\"value\":\"\"}]},\"others\":{\"translation\":\"Otros\",\"values\":[{\"id\":\"GPInventColorName\",\"translated\":\"Color\",\"value\":\"CUATRICROMÍA\"},{\"id\":\"GPGrammageName\",\"translated\":\"Gramaje\",\"value\":\"70 G/M2\"},{\"id\":\"GPInventSizeName\",\"translated\":\"Tamaño\",\"value\":\"31x43 CM\"},{\"id\":\"GPInventMaterialName\",\"translated\":\"Material\",\"value\":\"PAPEL\"},{\"id\":\"SGAPackageQtyperUnit\",\"translated\":\"Cantidad por paquete\",\"value\":\"500 UNID.\"},{\"id\":\"SGAPackageWeight\",\"translated\":\"Peso paquete (kg)\",\"value\":\"5,20\"},{\"id\":\"SGABoxQtyperUnit\",\"translated\":\"Cantidad por caja\",\"value\":\"2000 UNID.\"},{\"id\":\"SGABoxWeight\",\"translated\":\"Peso caja (kg)\",\"value\":20.8},{\"id\":\"ProductLine\",\"translated\":\"Línea de producto\",\"value\":\"'ART NOUVEAU'\"},{\"id\":\"UnitWeight\",\"translated\":\"Peso de una unidad (g)\",\"value\":9.4},{\"id\":\"packsPerBox\",\"translated\":\"Paquetes/caja\",\"value\":4}]}},\"Compatibilities\":[],\"MainCatalog\":\"HOS\",\"MainCatalogPage\":30,\"ProductLine\":\"'ART NOUVEAU'\",\"MultiLineDisc\":\"FP\",\"PackagesPerBox\":4}"
        var product: Product? = null
        if (!TextUtils.isEmpty(message)) {
            // message is a non-empty literal, so this block always runs. The emptiness check only
            // has an effect if message is later built at runtime.
            try {
                // The TypeToken subclass supplies Product as the target type. Gson ignores keys
                // that match no field and converts numeric values to each field's declared type.
                product = Gson().fromJson(message, object : TypeToken<Product>() {}.type)
            } catch (e: Exception) {
                // Errors are only logged here. If parsing throws, product remains null, and the
                // product!! below fails with a NullPointerException instead of rendering an empty
                // screen.
                Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
            }
        }
        ProductOutOfStockScreen(
            state,
            product!!,
            {},
        )
    }
}
