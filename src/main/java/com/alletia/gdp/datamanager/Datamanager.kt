/*
 * Wraps each call to the shop's web service in static methods on the companion of Datamanager.
 * Most public methods build a request object and run the Retrofit call synchronously inside a
 * background job. They log any exception, then hand a success flag, a message and the decoded data
 * to their callback on main. The shared state is the single GdpService, built when the companion
 * is first used, plus GdpPreferences and GdpBasketPreferences, which login, syncProfile,
 * getCartSync and the cart methods write before their callbacks run. The sync helpers
 * (syncProfile, getCartSync and the syncGet methods) block the calling thread, so the public
 * wrappers call them from background.
 */
package com.alletia.gdp.datamanager

import android.text.TextUtils
import android.util.Log

import com.google.gson.Gson

import com.alletia.gdp.datamanager.requests.AddAddressRequest
import com.alletia.gdp.datamanager.requests.AddProductToCartRequest
import com.alletia.gdp.datamanager.requests.AddressCountryRegionRequest
import com.alletia.gdp.datamanager.requests.CartRequest
import com.alletia.gdp.datamanager.requests.CategoriesFromCategoryIdRequest
import com.alletia.gdp.datamanager.requests.CategoriesRequest
import com.alletia.gdp.datamanager.requests.CheckoutEndRequest
import com.alletia.gdp.datamanager.requests.CityFromZipcodeRequest
import com.alletia.gdp.datamanager.requests.EmptyCartRequest
import com.alletia.gdp.datamanager.requests.HomeRequest
import com.alletia.gdp.datamanager.requests.ItemOnHandAvailCreateRequest
import com.alletia.gdp.datamanager.requests.ItemSpecsSheetRequest
import com.alletia.gdp.datamanager.requests.JoinRequest
import com.alletia.gdp.datamanager.requests.LatestOpenedCartTokenRequest
import com.alletia.gdp.datamanager.requests.LoginRequest
import com.alletia.gdp.datamanager.requests.PasswordRecoveryRequest
import com.alletia.gdp.datamanager.requests.PaymentMethodsRequest
import com.alletia.gdp.datamanager.requests.ProductByIdRequest
import com.alletia.gdp.datamanager.requests.ProductsByCatalogRequest
import com.alletia.gdp.datamanager.requests.ProductsByCategoryRequest
import com.alletia.gdp.datamanager.requests.ProductsByProductLineRequest
import com.alletia.gdp.datamanager.requests.ProfileInfoRequest
import com.alletia.gdp.datamanager.requests.ProfileInvoicePdfRequest
import com.alletia.gdp.datamanager.requests.ProfileInvoicesParams
import com.alletia.gdp.datamanager.requests.ProfileInvoicesRequest
import com.alletia.gdp.datamanager.requests.ProfileOrderParams
import com.alletia.gdp.datamanager.requests.ProfileOrderRequest
import com.alletia.gdp.datamanager.requests.ProfileOrdersParams
import com.alletia.gdp.datamanager.requests.ProfileOrdersRequest
import com.alletia.gdp.datamanager.requests.RemoveAddressRequest
import com.alletia.gdp.datamanager.requests.SalesTermsRequest
import com.alletia.gdp.datamanager.requests.SearchRequest
import com.alletia.gdp.datamanager.requests.SetCheckoutInfoRequest
import com.alletia.gdp.datamanager.requests.UpdateProductFromCartRequest
import com.alletia.gdp.datamanager.requests.UpdateUserRequest
import com.alletia.gdp.datamanager.requests.UserHasOrdersRequest
import com.alletia.gdp.datamanager.requests.base.GdpParamsCart
import com.alletia.gdp.datamanager.responses.AddAddressResponse
import com.alletia.gdp.datamanager.responses.AddProductToCartResponse
import com.alletia.gdp.datamanager.responses.AddressCountryResponse
import com.alletia.gdp.datamanager.responses.CartResponse
import com.alletia.gdp.datamanager.responses.CategoriesFromCategoryIdResponse
import com.alletia.gdp.datamanager.responses.CategoriesResponse
import com.alletia.gdp.datamanager.responses.CheckoutEndResponse
import com.alletia.gdp.datamanager.responses.CheckoutEndResult
import com.alletia.gdp.datamanager.responses.City
import com.alletia.gdp.datamanager.responses.CityFromZipcodeResponse
import com.alletia.gdp.datamanager.responses.EmptyCartResponse
import com.alletia.gdp.datamanager.responses.GetSalesTermsResponse
import com.alletia.gdp.datamanager.responses.HomeResponse
import com.alletia.gdp.datamanager.responses.LatestOpenedCartTokenResponse
import com.alletia.gdp.datamanager.responses.LoginResponse
import com.alletia.gdp.datamanager.responses.PaymentMethodsResponse
import com.alletia.gdp.datamanager.responses.PdfResponse
import com.alletia.gdp.datamanager.responses.ProductByIdResponse
import com.alletia.gdp.datamanager.responses.ProductsResponse
import com.alletia.gdp.datamanager.responses.ProfileInfoResponse
import com.alletia.gdp.datamanager.responses.ProfileInvoicesResponse
import com.alletia.gdp.datamanager.responses.ProfileOrderResponse
import com.alletia.gdp.datamanager.responses.ProfileOrdersResponse
import com.alletia.gdp.datamanager.responses.RemoveAddressResponse
import com.alletia.gdp.datamanager.responses.SearchResponse
import com.alletia.gdp.datamanager.responses.SetCheckoutInfoResponse
import com.alletia.gdp.datamanager.responses.UserHasOrdersResponse
import com.alletia.gdp.datamanager.responses.base.GdpResponse
import com.alletia.gdp.datamanager.responses.base.getSafeIsOk
import com.alletia.gdp.datamanager.responses.base.getSafeMessage
import com.alletia.gdp.model.Category
import com.alletia.gdp.model.Country
import com.alletia.gdp.model.Invoice
import com.alletia.gdp.model.Order
import com.alletia.gdp.model.OrderProduct
import com.alletia.gdp.model.PaymentMode
import com.alletia.gdp.model.Product
import com.alletia.gdp.objects.GdpBasketPreferences
import com.alletia.gdp.objects.GdpPreferences
import com.alletia.skotlinextensions.background
import com.alletia.skotlinextensions.decodeBase64ToByteArray
import com.alletia.skotlinextensions.elog
import com.alletia.skotlinextensions.main
import com.alletia.skotlinextensions.useMoshi
import com.alletia.tools.BaseResponse
import com.alletia.tools.syncReact

import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Holds no instance state: every member sits in the companion, so callers write
 * Datamanager.login(...) and the like directly.
 */
class Datamanager {

    companion object {

        /**
         * Every endpoint posts to the same AxCall path under this base URL. The method name in the
         * request body alone selects the server operation. The JVM system property "gdp.baseUrl",
         * when set, points the service elsewhere.
         */
        private const val BASE_URL = "https://axwebsrv.shop.example/AppGdpWebSvc/axwebapi/"

        /**
         * Fallback text for callbacks when the server gives no message or no response arrived at
         * all, and also the fixed message getCart passes on success.
         */
        val defaultWsMessage: String by lazy {
            "Error"
        }

        /**
         * Only the read timeout is raised, to two minutes, so a call can wait that long for the
         * server's answer before execute() throws; the connect and write timeouts keep OkHttp's
         * defaults. A timeout lands in each method's catch and ends in the failure callback.
         */
        private val httpClient by lazy {
            OkHttpClient.Builder()
                    .readTimeout(2, TimeUnit.MINUTES)
                    .build()
        }

        /**
         * Every method targets the same "AxCall" path, and the method name carried by the request
         * object decides the operation.
         */
        interface GdpService {

            /**
             * Registration, password recovery, user update and the availability request share the
             * bare GdpResponse type, so their wrappers below read only the ok flag and the
             * message.
             */
            @POST("AxCall")
            fun register(
                @Body body: JoinRequest
            ): Call<GdpResponse>

            @POST("AxCall")
            fun login(
                @Body body: LoginRequest
            ): Call<LoginResponse>

            /**
             * A default body lets Kotlin callers write service.getAppHome() with no argument, and
             * a new request object is built for every call; the same holds for the other methods
             * here that declare a default body.
             */
            @POST("AxCall")
            fun getAppHome(
                @Body body: HomeRequest = HomeRequest()
            ): Call<HomeResponse>

            @POST("AxCall")
            fun getCountries(
                @Body body: AddressCountryRegionRequest = AddressCountryRegionRequest()
            ): Call<AddressCountryResponse>

            @POST("AxCall")
            fun searchProduct(
                @Body body: SearchRequest
            ): Call<SearchResponse>

            @POST("AxCall")
            fun getProductById(
                @Body body: ProductByIdRequest
            ): Call<ProductByIdResponse>

            @POST("AxCall")
            fun getCategories(
                @Body body: CategoriesRequest = CategoriesRequest()
            ): Call<CategoriesResponse>

            @POST("AxCall")
            fun getCategoriesFromCategoryId(
                @Body body: CategoriesFromCategoryIdRequest
            ): Call<CategoriesFromCategoryIdResponse>

            @POST("AxCall")
            fun recoverPassword(
                @Body body: PasswordRecoveryRequest
            ): Call<GdpResponse>

            @POST("AxCall")
            fun profileInfo(
                @Body body: ProfileInfoRequest = ProfileInfoRequest()
            ): Call<ProfileInfoResponse>

            @POST("AxCall")
            fun getProductsByCategory(
                @Body body: ProductsByCategoryRequest
            ): Call<ProductsResponse>

            @POST("AxCall")
            fun getProductsByProductLine(
                @Body body: ProductsByProductLineRequest
            ): Call<ProductsResponse>

            @POST("AxCall")
            fun latestOpenedCartToken(
                @Body body: LatestOpenedCartTokenRequest = LatestOpenedCartTokenRequest()
            ): Call<LatestOpenedCartTokenResponse>

            @POST("AxCall")
            fun emptyCart(
                @Body body: EmptyCartRequest = EmptyCartRequest()
            ): Call<EmptyCartResponse>

            @POST("AxCall")
            fun getCart(
                @Body body: CartRequest
            ): Call<CartResponse>

            @POST("AxCall")
            fun getProfileOrders(
                @Body body: ProfileOrdersRequest
            ): Call<ProfileOrdersResponse>

            @POST("AxCall")
            fun getProfileOrder(
                @Body body: ProfileOrderRequest
            ): Call<ProfileOrderResponse>

            @POST("AxCall")
            fun getCityFromZipCode(
                @Body body: CityFromZipcodeRequest
            ): Call<CityFromZipcodeResponse>

            @POST("AxCall")
            fun addAddress(
                @Body body: AddAddressRequest
            ): Call<AddAddressResponse>

            @POST("AxCall")
            fun updateUser(
                @Body body: UpdateUserRequest
            ): Call<GdpResponse>

            @POST("AxCall")
            fun getProfileInvoices(
                @Body body: ProfileInvoicesRequest
            ): Call<ProfileInvoicesResponse>

            /**
             * The invoice PDF and the item specs sheet come back in the same PdfResponse shape,
             * with the document carried as base64 text in result.base64pdf.
             */
            @POST("AxCall")
            fun getProfileInvoicePdf(
                @Body body: ProfileInvoicePdfRequest
            ): Call<PdfResponse>

            @POST("AxCall")
            fun getItemSpecsSheet(
                @Body body: ItemSpecsSheetRequest
            ): Call<PdfResponse>

            @POST("AxCall")
            fun addProductToCart(
                @Body body: AddProductToCartRequest
            ): Call<AddProductToCartResponse>

            /**
             * Updating a cart line answers with the same response type as adding one, so both
             * wrappers store the returned cart token the same way.
             */
            @POST("AxCall")
            fun updateProductFromCart(
                @Body body: UpdateProductFromCartRequest
            ): Call<AddProductToCartResponse>

            @POST("AxCall")
            fun getProductsByCatalog(
                @Body body: ProductsByCatalogRequest
            ): Call<ProductsResponse>

            @POST("AxCall")
            fun getItemOnHandAvailCreate(
                @Body body: ItemOnHandAvailCreateRequest
            ): Call<GdpResponse>

            @POST("AxCall")
            fun userHasOrders(
                @Body body: UserHasOrdersRequest = UserHasOrdersRequest()
            ): Call<UserHasOrdersResponse>

            @POST("AxCall")
            fun setCheckoutInfo(
                @Body body: SetCheckoutInfoRequest
            ): Call<SetCheckoutInfoResponse>

            @POST("AxCall")
            fun getPaymentMethods(
                @Body body: PaymentMethodsRequest = PaymentMethodsRequest()
            ): Call<PaymentMethodsResponse>

            @POST("AxCall")
            fun getCheckoutEnd(
                @Body body: CheckoutEndRequest
            ): Call<CheckoutEndResponse>

            @POST("AxCall")
            fun getSalesTerms(
                @Body body: SalesTermsRequest = SalesTermsRequest()
            ): Call<GetSalesTermsResponse>

            @POST("AxCall")
            fun removeAddress(
                @Body body: RemoveAddressRequest
            ): Call<RemoveAddressResponse>

        }

        /**
         * Built eagerly when the companion is first touched, not lazily, so the gdp.baseUrl
         * property is read only at that moment and setting it later changes nothing. Retrofit's
         * baseUrl rejects a URL that does not end with a slash, and the companion then fails to
         * initialise. Building the service also forces the lazy httpClient.
         */
        internal val service: GdpService =
            Retrofit.Builder()
                    .baseUrl(System.getProperty("gdp.baseUrl") ?: BASE_URL)
                    .useMoshi()
                    .client(httpClient)
                    .build()
                    .create(GdpService::class.java)

        /**
         * The string itself, or defaultValue when it is null.
         */
        private fun String?.getSafe(defaultValue: String): String = this ?: defaultValue

        /**
         * Fetches the profile on the calling thread and blocks until execute() returns or throws.
         * On an exception, a failed answer or a missing result, the stored profile is left
         * unchanged and nothing is reported to the caller.
         */
        internal fun syncProfile() {

            var response: ProfileInfoResponse? = null
            try {

                response = service.profileInfo().execute().syncReact()

            } catch (e: Exception) {
                e.elog(this.javaClass.simpleName ?: "Unknown")
            }

            // The result is checked apart from the ok flag so that the !! on the next line cannot
            // throw.
            if (response.getSafeIsOk() && response?.result != null) {
                GdpPreferences.currentProfile = response.result!!
            }

        }

        /**
         * Refreshes the stored profile in the background. onDone takes no arguments and runs on
         * main after syncProfile returns, whatever its outcome, so callers read
         * GdpPreferences.currentProfile to see the result.
         */
        fun profile(
            onDone: () -> Unit = {}
        ): Job =
            background {
                syncProfile()
                main {
                    onDone()
                }
            }

        /**
         * Signs in and, on success, stores the email and loads the profile before reporting.
         * syncProfile runs on this background job before main is queued, so onDone(true, ...)
         * comes only after the profile request has ended.
         */
        fun login(
            email: String,
            password: String,
            onDone: (Boolean, String) -> Unit
        ): Job =
                background {

                    var response: LoginResponse? = null
                    try {

                        response = service
                                .login(
                                    LoginRequest.generate(email, password)
                                )
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    // Email and profile are stored only when the answer is ok and carries a
                    // result. An ok answer without a result still reports success below but stores
                    // nothing.
                    if (response.getSafeIsOk() && response?.result != null) {

                        // The email is stored before syncProfile runs, because the profile request
                        // body is built with its default constructor and reads the email from
                        // GdpPreferences.email.
                        GdpPreferences.apply {
                            this.email = email
                        }

                        // usr (profile)
                        syncProfile()

                    }

                    main {

                        // Success passes an empty message. When the call threw or returned no
                        // body, response is null, response?.getSafeMessage() is null, and getSafe
                        // returns defaultWsMessage, so the failure text is then "Error".
                        if (response.getSafeIsOk()) {
                            onDone(true, "")
                        } else {
                            onDone(false, response?.getSafeMessage().getSafe(defaultWsMessage))
                        }

                    }

                }

        /**
         * Asks the server to start password recovery for email. Both branches pass the server's
         * message, falling back to defaultWsMessage, so a success also carries the server's text;
         * only the Boolean tells them apart.
         */
        fun recoverPassword(
                email: String,
                onDone: (Boolean, String) -> Unit
        ): Job =
                background {

                    var response: GdpResponse? = null
                    try {

                        response = service
                                .recoverPassword(
                                        PasswordRecoveryRequest.generate(email)
                                )
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            onDone(true, response?.getSafeMessage().getSafe(defaultWsMessage))
                        } else {
                            onDone(false, response?.getSafeMessage().getSafe(defaultWsMessage))
                        }

                    }

                }

        /**
         * Searches one page of results, page 1 by default. On success onReady gets that page's
         * products and the server's total across all pages, which lets a caller decide whether to
         * ask for page + 1. An ok answer must carry result, products and countTotal, because they
         * are read with !!.
         */
        fun searchProducts(
                query: String,
                page: Int = 1,
                onReady: (Boolean, String, List<Product>, Int) -> Unit
        ): Job =
                background {

                    var response: SearchResponse? = null
                    try {

                        response = service
                                .searchProduct(
                                        SearchRequest.generate(query, page)
                                )
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            // A query the server answered is kept in the search history.
                            GdpPreferences.addToSearchHistory(query)
                            // countTotal is passed through for paging. Failures report -1 so
                            // callers can tell an error apart from a count of zero.
                            onReady(true, "", response!!.result!!.products!!, response!!.result!!.countTotal!!)
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage), listOf(), -1)
                        }

                    }

                }

        /**
         * Loads the country list with the default AddressCountryRegionRequest. On success onReady
         * gets result.countries; on failure it gets an empty list with the message.
         */
        fun getCountries(
                currentIsoCode: String = Locale.getDefault().language,
                onReady: (Boolean, String, List<Country>) -> Unit
        ): Job =
                background {

                    var response: AddressCountryResponse? = null
                    try {

                        response = service
                                .getCountries()
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {

                            val countries = response!!.result!!.countries!!

                            onReady(true, "", countries)

                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage), listOf())
                        }

                    }

                }

        /**
         * Loads one product's details. Success passes result.productInfo with an empty message,
         * and failure passes null, so a null product comes only with false.
         */
        fun getProductById(
                productId: String,
                onReady: (Boolean, String, Product?) -> Unit
        ): Job =
                background {

                    var response: ProductByIdResponse? = null
                    try {

                        response = service
                                .getProductById(
                                        ProductByIdRequest.generate(productId)
                                )
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            onReady(true, "", response!!.result!!.productInfo!!)
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage), null)
                        }

                    }

                }

        /**
         * Unlike the other list loaders here, the callback gets no success flag or message. This
         * entry point only opens the background job and passes products and onReady along.
         */
        fun getProductsData(
                products: List<OrderProduct>,
                onReady: (List<Product>) -> Unit
        ): Job =
                background {

                    // This runs on the background job and blocks until all product data has been
                    // gathered. Only then does fetchProducts run onReady on main.
                    this.fetchProducts(products, onReady)

                }

        /**
         * Loads the categories with the default CategoriesRequest. Success passes
         * result.categories and failure an empty list, so true with an empty list means the server
         * returned none.
         */
        fun getCategories(
                onReady: (Boolean, String, List<Category>) -> Unit
        ): Job =
                background {

                    var response: CategoriesResponse? = null
                    try {

                        response = service
                                .getCategories()
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            onReady(true, "", response!!.result!!.categories!!)
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage), listOf())
                        }

                    }

                }

        /**
         * The callback has the same shape as in getCategories, so a caller can use either source
         * in the same way.
         */
        fun getHomeCategories(
            onReady: (Boolean, String, List<Category>) -> Unit
        ): Job =
            background {

                var response: HomeResponse? = null
                try {

                    response = service
                        .getAppHome()
                        .execute()
                        .body()

                } catch (e: Exception) {
                    e.elog(this.javaClass.simpleName ?: "Unknown")
                }

                main {

                    if (response.getSafeIsOk()) {
                        // The categories are read from the home result and not from the
                        // categories endpoint.
                        onReady(true, "", response!!.result!!.categories!!)
                    } else {
                        onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage), listOf())
                    }

                }

            }

        /**
         * Loads one page of a category's products, page 1 by default. A failure reports a count of
         * -1, as searchProducts does, but no search history is written here.
         */
        fun getProductsByCategory(
                categoryId: String,
                page: Int = 1,
                onReady: (Boolean, String, List<Product>, Int) -> Unit
        ): Job =
                background {

                    var response: ProductsResponse? = null
                    try {

                        response = service
                                .getProductsByCategory(
                                        ProductsByCategoryRequest.generate(categoryId, page)
                                )
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            onReady(true, "", response!!.result!!.products!!, response!!.result!!.countTotal!!)
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage), listOf(), -1)
                        }

                    }

                }

        /**
         * Follows the same paging contract as getProductsByCategory, keyed by productLine instead
         * of a category id.
         */
        fun getProductsByProductLine(
                productLine: String,
                page: Int = 1,
                onReady: (Boolean, String, List<Product>, Int) -> Unit
        ): Job =
                background {

                    var response: ProductsResponse? = null
                    try {

                        response = service
                                .getProductsByProductLine(
                                        ProductsByProductLineRequest.generate(productLine, page)
                                )
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            onReady(true, "", response!!.result!!.products!!, response!!.result!!.countTotal!!)
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage), listOf(), -1)
                        }

                    }

                }

        /**
         * Loads the subcategories of categoryId.
         */
        fun getCategoriesFromCategoryId(
                categoryId: String,
                onReady: (Boolean, String, List<Category>) -> Unit
        ): Job =
                background {

                    var response: CategoriesFromCategoryIdResponse? = null
                    try {

                        response = service
                                .getCategoriesFromCategoryId(
                                        CategoriesFromCategoryIdRequest.generate(categoryId)
                                )
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            // Success passes result.categoriesList.childs, the list of children,
                            // not the parent category itself.
                            onReady(true, "", response!!.result!!.categoriesList!!.childs!!)
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage), listOf())
                        }

                    }

                }

        /**
         * Creates an account from the form fields and passes the server's message on both
         * branches, falling back to defaultWsMessage. Nothing is stored locally and no login
         * follows here.
         */
        fun register(
                firstName: String,
                lastName: String,
                email: String,
                password: String,
                company: String,
                phone: String,
                countryRegionId: String,
                onReady: (Boolean, String) -> Unit
        ): Job =
                background {

                    var response: GdpResponse? = null
                    try {

                        response = service
                                .register(
                                        JoinRequest.generate(firstName, lastName, email, password, company, phone, countryRegionId)
                                )
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            onReady(true, response?.getSafeMessage().getSafe(defaultWsMessage))
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage))
                        }

                    }

                }

        /**
         * Deletes the address with the given record id and reports only the server's verdict and
         * message. GdpPreferences.currentProfile is not refreshed here.
         */
        fun removeAddress(
            addressRecId: Long,
            onReady: (Boolean, String) -> Unit
        ): Job =
            background {

                var response: RemoveAddressResponse? = null
                try {

                    response = service
                        .removeAddress(
                            RemoveAddressRequest.generate(addressRecId)
                        )
                        .execute()
                        .body()

                } catch (e: Exception) {
                    e.elog(this.javaClass.simpleName ?: "Unknown")
                }

                main {

                    if (response.getSafeIsOk()) {
                        onReady(true, response?.getSafeMessage().getSafe(defaultWsMessage))
                    } else {
                        onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage))
                    }

                }

            }

        /**
         * onDone defaults to a no-op, so the call can be made just for its effect on the stored
         * token.
         */
        fun getLatestOpenedCartToken(
            onDone: () -> Unit = {}
        ): Job =
            background {

                // The token is stored (and the cart reloaded) when the call succeeds; onDone
                // runs on main whether the call succeeded or not.
                fetchLatestOpenedCartToken(this, onDone)

            }

        /**
         * Reloads the cart on the calling thread with a default GdpParamsCart. When the answer is
         * ok and its result holds a cart table, the token from that table and the table itself are
         * both stored. Any other outcome leaves GdpBasketPreferences as it was and reports
         * nothing. addProductToCart and updateProductFromCart call it before their callbacks.
         */
        internal fun getCartSync() {

            var response: CartResponse? = null
            try {

                response = service
                        .getCart(CartRequest(GdpParamsCart()))
                        .execute()
                        .syncReact()

            } catch (e: Exception) {
                e.elog(this.javaClass.simpleName ?: "Unknown")
            }

            if (response.getSafeIsOk() && response?.result != null) {

                // cartToken here is read from the returned table, the apply receiver, so the
                // stored token and the stored table come from the same answer. A result without a
                // cart table stores neither.
                response!!.result!!.cartTable?.apply {
                    GdpBasketPreferences.cartToken = cartToken
                    GdpBasketPreferences.cartTable = this
                }

            }

        }

        /**
         * Reloads the stored cart, then calls onReady(true, defaultWsMessage) on main whatever
         * happened, since getCartSync reports no outcome. Callers learn the result only by reading
         * GdpBasketPreferences.
         */
        fun getCart(
                onReady: (Boolean, String) -> Unit
        ): Job =
                background {

                    getCartSync()

                    main {
                        onReady(true, defaultWsMessage)
                    }

                }

        /**
         * Empties the current cart with the default EmptyCartRequest and reports the server's
         * verdict and message. GdpBasketPreferences is not touched here.
         */
        fun emptyCart(
                onReady: (Boolean, String) -> Unit
        ): Job =
                background {

                    var response: EmptyCartResponse? = null
                    try {

                        response = service
                                .emptyCart()
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            onReady(true, response?.getSafeMessage().getSafe(defaultWsMessage))
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage))
                        }

                    }

                }

        /**
         * Fetches one page of orders for the given year on the calling thread. The pair holds the
         * total count and that page's orders. Both are null when the call throws or no result came
         * back. No ok check is made, so a failed answer still yields whatever result it carries.
         */
        internal fun syncGetProfileOrders(
            year: Int,
            page: Int
        ): Pair<Int?, List<Order>?> {

            var response: ProfileOrdersResponse? = null
            try {

                response = service
                    .getProfileOrders(
                        ProfileOrdersRequest(ProfileOrdersParams(3, year, page))
                    )
                    .execute()
                    .syncReact()

            } catch (e: Exception) {
                e.elog(this.javaClass.simpleName ?: "Unknown")
            }

            val orderCount = response?.result?.countTotal
            val orders = response?.result?.orders

            return Pair(orderCount, orders)

        }

        /**
         * Kotlin evaluates a default argument on each call, so year is the device's current
         * calendar year at the moment of the call, not when the class loaded.
         */
        fun getProfileOrders(
            year: Int = Calendar.getInstance().get(Calendar.YEAR),
            onReady: (Boolean) -> Unit = {}
        ): Job =
                background {

                    // Every page is fetched into GdpOrdersManager, which the screens read;
                    // onReady runs on main with false when a page failed.
                    this.getProfileOrders(year, onReady)

                }

        /**
         * Invoice counterpart of syncGetProfileOrders. It returns invoiceCount and the invoices of
         * that page for the given year, passing showLines and page through unchanged. Both values
         * are null after an exception or a missing result.
         */
        internal fun syncGetProfileInvoices(
            year: Int,
            showLines: Int,
            page: Int
        ): Pair<Int?, List<Invoice>?> {

            var response: ProfileInvoicesResponse? = null
            try {

                response = service
                    .getProfileInvoices(
                        ProfileInvoicesRequest(ProfileInvoicesParams(year, showLines, page))
                    )
                    .execute()
                    .syncReact()

            } catch (e: Exception) {
                e.elog(this.javaClass.simpleName ?: "Unknown")
            }

            val invoiceCount = response?.result?.invoiceCount
            val invoices = response?.result?.invoices

            return Pair(invoiceCount, invoices)

        }

        /**
         * The default year is taken per call, as in getProfileOrders, and onReady defaults to a
         * no-op.
         */
        fun getProfileInvoices(
            year: Int = Calendar.getInstance().get(Calendar.YEAR),
            showLines: Int = 1,
            onReady: (Boolean) -> Unit = {}
        ): Job =
                background {

                    // Every page is fetched into GdpInvoiceManager, which the screens read, with
                    // showLines defaulting to 1; onReady runs on main with false when a page failed.
                    getProfileInvoices(this, year, showLines, onReady)

                }

        /**
         * Loads a single order by salesId. Success passes result.jorder with the server's message,
         * and failure passes null. syncGetProfileOrder does the same lookup but blocks and returns
         * the order directly.
         */
        fun getProfileOrder(
                salesId: String,
                onReady: (Boolean, String, Order?) -> Unit
        ): Job =
                background {

                    var response: ProfileOrderResponse? = null
                    try {

                        response = service
                                .getProfileOrder(
                                        ProfileOrderRequest.generate(salesId)
                                )
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            onReady(true, response?.getSafeMessage().getSafe(defaultWsMessage), response!!.result!!.jorder!!)
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage), null)
                        }

                    }

                }

        /**
         * Blocks the calling thread. It builds the request from ProfileOrderParams directly rather
         * than through generate. It returns result.jorder, or null after an exception or when the
         * answer has no result; the ok flag is not checked.
         */
        fun syncGetProfileOrder(
                salesId: String
        ): Order? {

            var response: ProfileOrderResponse? = null
            try {

                response = service
                        .getProfileOrder(ProfileOrderRequest(ProfileOrderParams(salesId)))
                        .execute()
                        .syncReact()

            } catch (e: Exception) {
                e.elog(this.javaClass.simpleName ?: "Unknown")
            }

            return response?.result?.jorder

        }

        /**
         * Looks up cities for zipCode within countryRegionId. Success passes the result.cities
         * list and failure an empty list, both with a message.
         */
        fun getCityFromZipcode(
                countryRegionId: String,
                zipCode: String,
                onReady: (Boolean, String, List<City>) -> Unit
        ): Job =
                background {

                    var response: CityFromZipcodeResponse? = null
                    try {

                        response = service
                                .getCityFromZipCode(
                                        CityFromZipcodeRequest.generate(countryRegionId, zipCode)
                                )
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            onReady(true, "", response!!.result!!.cities!!)
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage), listOf())
                        }

                    }

                }

        /**
         * Saves a new address. isInvoice and isDelivery both default to false, so leaving them out
         * sends false for both flags. The stored profile is not refreshed here.
         */
        fun addAddress(
                name: String,
                countryRegionId: String,
                zipCode: String,
                city: String,
                street: String,
                isInvoice: Boolean = false,
                isDelivery: Boolean = false,
                onReady: (Boolean, String) -> Unit
        ): Job =
                background {

                    var response: AddAddressResponse? = null
                    try {

                        response = service
                                .addAddress(
                                        AddAddressRequest.generate(name, countryRegionId, zipCode, city, street, isInvoice, isDelivery)
                                )
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            onReady(true, response?.getSafeMessage().getSafe(defaultWsMessage))
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage))
                        }

                    }

                }

        /**
         * Sends the edited profile fields. GdpPreferences.currentProfile is not refreshed here, so
         * the stored profile shows the saved values only after a later profile() call.
         */
        fun updateUser(
                email: String,
                firstName: String,
                lastName: String,
                phone: String,
                company: String,
                vatNumber: String,
                onReady: (Boolean, String) -> Unit
        ): Job =
                background {

                    var response: GdpResponse? = null
                    try {

                        response = service
                                .updateUser(
                                        UpdateUserRequest.generate(email, firstName, lastName, phone, company, vatNumber)
                                )
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            onReady(true, response?.getSafeMessage().getSafe(defaultWsMessage))
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage))
                        }

                    }

                }

        /**
         * Fetches an invoice as a PDF. The base64 text is decoded inside the main block, so the
         * decoding runs on the main thread; failure passes null bytes.
         */
        fun getProfileInvoicePdf(
                invoiceId: String,
                onReady: (Boolean, String, ByteArray?) -> Unit
        ): Job =
                background {

                    var response: PdfResponse? = null
                    try {

                        response = service
                                .getProfileInvoicePdf(
                                        ProfileInvoicePdfRequest.generate(invoiceId)
                                )
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            // On success the decoded PDF bytes are handed over. The message
                            // falls back to defaultWsMessage when the server sends none.
                            onReady(true, response?.getSafeMessage().getSafe(defaultWsMessage), response!!.result!!.base64pdf!!.decodeBase64ToByteArray())
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage), null)
                        }

                    }

                }

        /**
         * Has the same shape as getProfileInvoicePdf, for a product's specs sheet: the base64 text
         * is decoded on main, and failure passes null bytes.
         */
        fun getItemSpecsSheet(
                productId: String,
                onReady: (Boolean, String, ByteArray?) -> Unit
        ): Job =
                background {

                    var response: PdfResponse? = null
                    try {

                        response = service
                                .getItemSpecsSheet(
                                        ItemSpecsSheetRequest.generate(productId)
                                )
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            onReady(true, response?.getSafeMessage().getSafe(defaultWsMessage), response!!.result!!.base64pdf!!.decodeBase64ToByteArray())
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage), null)
                        }

                    }

                }

        /**
         * Int overload: the quantity is widened, so 3 becomes 3.0, and passed to the Double
         * overload. It returns Unit, so the Job of that overload does not reach the caller.
         */
        fun addProductToCart(
                itemId: String,
                qty: Int,
                onReady: (Boolean, String) -> Unit
        ) {
            addProductToCart(itemId, qty.toDouble(), onReady)
        }

        /**
         * Adds qty of itemId to the cart named by GdpBasketPreferences.cartToken, which is read
         * when the background job runs, not when this method is called.
         */
        fun addProductToCart(
            itemId: String,
            qty: Double,
            onReady: (Boolean, String) -> Unit
        ): Job =
            background {

                var response: AddProductToCartResponse? = null
                try {

                    response = service
                        .addProductToCart(
                            AddProductToCartRequest.generate(itemId, qty, GdpBasketPreferences.cartToken)
                        )
                        .execute()
                        .body()

                } catch (e: Exception) {
                    e.elog(this.javaClass.simpleName ?: "Unknown")
                }

                // The cart token and cart table are stored before main runs, so onReady already
                // sees the updated basket. If cartToken is absent, the stored token stays as it
                // was; the table is then reloaded for that token.
                if (response.getSafeIsOk() && response?.result != null) {

                    response!!.result!!.cartToken?.apply {
                        GdpBasketPreferences.cartToken = this
                    }
                    getCartSync()

                }

                main {

                    if (response.getSafeIsOk()) {
                        onReady(true, response?.getSafeMessage().getSafe(defaultWsMessage))
                    } else {
                        onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage))
                    }

                }

            }

        fun addProductsToCart(
            order: Order,
            onDone: (String) -> Unit
        ): Job =
                background {

                    // The order's lines are read again from the server and set in the cart one
                    // after the other, waiting for each answer. onDone gets the collected server
                    // messages on main, so an empty string means every line went in.
                    this.addProductsToCart(order, onDone)

                }

        /**
         * Sends qty for itemId together with the stored cart token. The returned token and the
         * cart reload are handled as in addProductToCart, so onReady sees the refreshed basket.
         */
        fun updateProductFromCart(
                itemId: String,
                qty: Double,
                onReady: (Boolean, String) -> Unit
        ): Job =
            background {

                var response: AddProductToCartResponse? = null
                try {

                    response = service
                        .updateProductFromCart(
                            UpdateProductFromCartRequest.generate(itemId, qty, GdpBasketPreferences.cartToken)
                        )
                        .execute()
                        .body()

                } catch (e: Exception) {
                    e.elog(this.javaClass.simpleName ?: "Unknown")
                }

                if (response.getSafeIsOk() && response?.result != null) {

                    response!!.result!!.cartToken?.apply {
                        GdpBasketPreferences.cartToken = this
                    }
                    getCartSync()

                }

                main {

                    if (response.getSafeIsOk()) {
                        onReady(true, response?.getSafeMessage().getSafe(defaultWsMessage))
                    } else {
                        onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage))
                    }

                }

            }

        /**
         * Loads one page of a catalog's products. Both catalogPage and page go into the request,
         * and here page has no default. The paging contract matches the other product loaders,
         * with -1 as the count on failure.
         */
        fun getProductsByCatalog(
                catalog: String,
                catalogPage: Int,
                page: Int,
                onReady: (Boolean, String, List<Product>, Int) -> Unit
        ): Job =
                background {

                    var response: ProductsResponse? = null
                    try {

                        response = service
                                .getProductsByCatalog(
                                        ProductsByCatalogRequest.generate(catalog, catalogPage, page)
                                )
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            onReady(true, "", response!!.result!!.products!!, response!!.result!!.countTotal!!)
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage), listOf(), -1)
                        }

                    }

                }

        /**
         * Sends an availability request for qty of itemId. Only the server's verdict and message
         * come back to the caller.
         */
        fun getItemOnHandAvailCreate(
                itemId: String,
                qty: Int,
                onReady: (Boolean, String) -> Unit
        ): Job =
                background {

                    var response: GdpResponse? = null
                    try {

                        response = service
                                .getItemOnHandAvailCreate(
                                        ItemOnHandAvailCreateRequest.generate(itemId, qty)
                                )
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            onReady(true, response?.getSafeMessage().getSafe(defaultWsMessage))
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage))
                        }

                    }

                }

        /**
         * Asks the server with the default UserHasOrdersRequest and passes its message on both
         * branches.
         */
        fun userHasOrders(
                onReady: (Boolean, String, Boolean) -> Unit
        ): Job =
                background {

                    var response: UserHasOrdersResponse? = null
                    try {

                        response = service
                                .userHasOrders()
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            // The third argument is the server's hasOrders flag inside the result.
                            // The failure path passes false for it.
                            onReady(true, response?.getSafeMessage().getSafe(defaultWsMessage), response!!.result!!.hasOrders!!)
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage), false)
                        }

                    }

                }

        /**
         * Sends the chosen shipping and invoice address record ids and the order comments with the
         * stored cart token. getCheckoutEnd also reads GdpBasketPreferences.cartToken when its job
         * runs.
         */
        fun setCheckoutInfo(
                shipAddressRecId: Long,
                invoiceAddressRecId: Long,
                orderComments: String,
                onReady: (Boolean, String) -> Unit
        ): Job =
                background {

                    var response: SetCheckoutInfoResponse? = null
                    try {

                        response = service
                                .setCheckoutInfo(
                                        SetCheckoutInfoRequest.generate(GdpBasketPreferences.cartToken, shipAddressRecId, invoiceAddressRecId, orderComments)
                                )
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            onReady(true, response?.getSafeMessage().getSafe(defaultWsMessage))
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage))
                        }

                    }

                }

        /**
         * Blocking body of the payment-methods call, run with the caller's scope as receiver. It
         * executes the call and turns the body or the error body into a response. It runs at most
         * one matching reaction on that response, then gives main a callback built from onReady
         * and the response, which may be null.
         */
        fun CoroutineScope.getPaymentMethods(onReady: (isOk: Boolean, message: String, list: List<PaymentMode>) -> Unit) {
            var response: PaymentMethodsResponse? = null

            try {
                // The labelled run block lets the critical-error branch leave early with
                // return@response. Its value, a BaseResponse or null, becomes p.
                val p = service.getPaymentMethods().execute().run response@{
                    var tmp: BaseResponse?

                    try {
                        // Try to convert the body
                        tmp = body() as? BaseResponse
                        // The HTTP status and message are copied onto the parsed body so that the
                        // code reactions below can match on httpCode.
                        tmp?.httpCode = code()
                        tmp?.httpMessage = message()

                        // If body is null, probably has something at error body
                        var errorBody = "{}"

                        // tmp is null here when there was no body or the body was not a
                        // BaseResponse. A missing error body is replaced by "{}", which Gson
                        // parses into an object with unset fields rather than null, so reactions
                        // can still run with the HTTP code attached.
                        if (tmp == null) {
                            // Reading errorBody consumes its stream, so the text is kept in errorBody
                            // for the later parse in this block.
                            errorBody = errorBody()?.string() ?: "{}"

                            // TextUtils.isEmpty is false for "{}", so the typed parse runs even
                            // when no error body came; only an error body that is itself the empty
                            // string skips it.
                            tmp = if (!TextUtils.isEmpty(errorBody)) {
                                try {
                                    // A malformed error body throws inside fromJson and is logged
                                    // here, leaving tmp null.
                                    Gson().fromJson<Any>(errorBody, PaymentMethodsResponseToken().type) as? BaseResponse
                                } catch (e: Exception) {
                                    Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                                    null
                                }
                            } else {
                                null
                            }

                            // The status is set again because tmp is now a new object parsed from
                            // the error body; the copy above touched only the null body.
                            tmp?.httpCode = code()
                            tmp?.httpMessage = message()
                        }

                        // If body and errorBody gave nothing, parse the error body as a plain BaseResponse
                        // and run its reactions; the result stays null
                        if (tmp == null) {
                            // When the text read above is empty or blank, no reactions run and the
                            // result stays null.
                            val errorResponse: BaseResponse? = if (!TextUtils.isEmpty(errorBody)) {
                                // Reads the same saved text as a plain BaseResponse. This is
                                // reached only when the typed attempt gave null, for example on an
                                // empty error body or a parse failure.
                                try {
                                    Gson().fromJson<BaseResponse>(errorBody, BaseResponseToken().type)
                                } catch (e: Exception) {
                                    Log.e("ObjectExtensions", "Error: ${e.localizedMessage}", e)
                                    null
                                }
                            } else {
                                null
                            }

                            Log.d("BaseResponse", "ErrorBody: $errorResponse, Type: BaseResponse")

                            errorResponse?.run {
                                this.httpCode = code()
                                this.httpMessage = message()

                                // A code reaction is picked first by an exact match, then as the
                                // first whose anyCodeOtherThan differs from the status. For
                                // example, with httpCode 500 and reactions [code 401] and
                                // [anyCodeOtherThan 200], nothing matches exactly, and the second
                                // is chosen because 500 differs from 200.
                                val codeReaction = httpCodeReactions.find {
                                    it.code == httpCode
                                } ?: httpCodeReactions.find {
                                    it.anyCodeOtherThan != null && httpCode != it.anyCodeOtherThan
                                }

                                // Message reactions match case-insensitively. One runs only when
                                // no code reaction was found, so at most one reaction fires for
                                // each response.
                                val reaction = messageReactions.find {
                                    it.message.equals(
                                        message,
                                        true
                                    )
                                }

                                if (codeReaction == null) {
                                    reaction?.react(message)
                                } else {
                                    codeReaction.react(httpCode)
                                }

                                // A non-critical error returns null from the block at once and
                                // skips the error log below. A critical one falls through with tmp
                                // still null, so the block returns null either way, and
                                // isCriticalError only decides whether that log line is written.
                                if (!isCriticalError) return@response null
                            }

                        }

                        // Go for the reactions and onOkReaction
                        tmp?.run {
                            // The typed response, from either the body or the error body, goes
                            // through the same choice of one code reaction or else one message
                            // reaction.
                            val codeReaction = httpCodeReactions.find {
                                it.code == httpCode
                            } ?: httpCodeReactions.find {
                                it.anyCodeOtherThan != null && httpCode != it.anyCodeOtherThan
                            }

                            val reaction = messageReactions.find { it.message.equals(message, true) }

                            if (codeReaction == null) {
                                reaction?.react(message)
                            } else {
                                codeReaction.react(httpCode)
                            }

                            // onOkReaction runs only for successful responses, not for error
                            // bodies.
                            if (isOk()) onOkReaction()?.invoke()
                        }

                        // tmp is still null here only on the critical path, or when neither parse
                        // produced a response.
                        if (tmp == null) {
                            Log.e("BaseResponse", "HttpCode[${code()}] HttpMessage[${message()}]")
                        }

                        tmp
                    } catch (ex: Exception) {
                        ex.elog("BaseResponse")
                        null
                    }
                }
                
                // The nullable cast accepts null. A BaseResponse of any other type would throw
                // here and be caught below, leaving response null.
                response = p as PaymentMethodsResponse?
            } catch (ex: Exception) {
                ex.elog("${this@getPaymentMethods.javaClass.simpleName ?: "Unknown"}")
            }

            // main gets a callback object built from onReady and the response, which may be null,
            // instead of a lambda.
            main(PaymentMethodsCallback(onReady, response))
        }

        /**
         * The extension above runs on the background scope that this lambda receives.
         */
        fun getPaymentMethods(
            onReady: (Boolean, String, List<PaymentMode>) -> Unit
        ): Job =
            background {

                // The body above parses the body or the error body, runs the reactions and hands
                // the outcome to onReady on main; a missing list arrives as an empty one.
                this.getPaymentMethods(onReady)

            }

        /**
         * Finishes checkout for the stored cart with the chosen onlinePaymMode and comments.
         * Success passes the whole result and failure passes null, both with the server's message
         * or the fallback.
         */
        fun getCheckoutEnd(
                onlinePaymMode: String,
                orderComments: String,
                onReady: (Boolean, String, CheckoutEndResult?) -> Unit
        ): Job =
                background {

                    var response: CheckoutEndResponse? = null
                    try {

                        response = service
                                .getCheckoutEnd(
                                        CheckoutEndRequest.generate(GdpBasketPreferences.cartToken, onlinePaymMode, orderComments)
                                )
                                .execute()
                                .body()

                    } catch (e: Exception) {
                        e.elog(this.javaClass.simpleName ?: "Unknown")
                    }

                    main {

                        if (response.getSafeIsOk()) {
                            onReady(true, response?.getSafeMessage().getSafe(defaultWsMessage), response!!.result!!)
                        } else {
                            onReady(false, response?.getSafeMessage().getSafe(defaultWsMessage), null)
                        }

                    }

                }

        /**
         * Loads the sales terms text with the default request. onReady gets only the text, with no
         * flag or message.
         */
        fun getSalesTerms(
            onReady: (String?) -> Unit
        ): Job =
            background {

                var response: GetSalesTermsResponse? = null
                try {

                    response = service
                        .getSalesTerms()
                        .execute()
                        .body()

                } catch (e: Exception) {
                    e.elog(this.javaClass.simpleName ?: "Unknown")
                }

                main {

                    if (response.getSafeIsOk()) {
                        onReady(response!!.result!!.salesTerms!!)
                    } else {
                        // On any failure onReady receives null, so callers can tell a failure
                        // from empty terms.
                        onReady(null)
                    }

                }

            }

    }

}
