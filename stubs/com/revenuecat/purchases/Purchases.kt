// Stand-in for RevenueCat purchases-android (billing service, not to be had here): answers UNPAID.
// Purchases and restores never give an entitlement; offerings list the app's plans with local prices.
// Only a test may grant a product, through the test-only hooks grantProductForTests / resetForTests.
package com.revenuecat.purchases

import android.os.Handler
import android.os.Looper
import com.revenuecat.purchases.interfaces.GetStoreProductsCallback
import com.revenuecat.purchases.interfaces.LogInCallback
import com.revenuecat.purchases.interfaces.PurchaseCallback
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.ProductType
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.models.StoreTransaction
import java.util.Date
import java.util.UUID

/** Stand-in for RevenueCat Purchases. Every callback is posted to the main looper. */
class Purchases private constructor(val configuration: PurchasesConfiguration) {

    /** The RevenueCat user id: an anonymous one until logIn. */
    var appUserID: String = anonymousId()
        private set

    val isAnonymous: Boolean
        get() = appUserID.startsWith("\$RCAnonymousID:")

    fun logIn(newAppUserID: String, callback: LogInCallback?) {
        // True whenever the id changes; the real SDK reports whether its backend created a new
        // customer.
        val created = appUserID != newAppUserID
        appUserID = newAppUserID
        val info = customerInfo()
        post { callback?.onReceived(info, created) }
    }

    fun logOut(callback: ReceiveCustomerInfoCallback?) {
        // Always succeeds with a fresh anonymous id, even when the user is already anonymous,
        // where the real SDK reports an error.
        appUserID = anonymousId()
        val info = customerInfo()
        post { callback?.onReceived(info) }
    }

    fun getOfferings(callback: ReceiveOfferingsCallback) {
        val offerings = offerings()
        post { callback.onReceived(offerings) }
    }

    fun getCustomerInfo(callback: ReceiveCustomerInfoCallback) {
        val info = customerInfo()
        post { callback.onReceived(info) }
    }

    fun getProducts(productIds: List<String>, callback: GetStoreProductsCallback) {
        val found = PRODUCTS.filter { productIds.contains(it.id) }
        post { callback.onReceived(found) }
    }

    /** The stand-in's store takes no payment: every purchase ends as cancelled. */
    fun purchase(purchaseParams: PurchaseParams, callback: PurchaseCallback) {
        val error = PurchasesError(PurchasesErrorCode.PurchaseCancelledError, "no billing service in this build")
        post { callback.onError(error, true) }
    }

    /** Restores what the store knows about: nothing, unless a test granted a product. */
    fun restorePurchases(callback: ReceiveCustomerInfoCallback) {
        val info = customerInfo()
        post { callback.onReceived(info) }
    }

    /**
     * Empty here; the real call sends the device's store purchases to the backend.
     */
    fun syncPurchases() {}

    private fun customerInfo(): CustomerInfo {
        val dates = LinkedHashMap<String, Date>()
        val subs = LinkedHashSet<String>()
        val entitlements = LinkedHashMap<String, EntitlementInfo>()
        synchronized(granted) {
            for ((productId, date) in granted) {
                dates[productId] = date
                val product = PRODUCTS.firstOrNull { it.id == productId }
                if (product?.type == ProductType.SUBS) subs.add(productId)
                // Any granted id, even no_ads or one not in PRODUCTS, makes the single pro
                // entitlement active, and it never expires; the last entry in first-grant order
                // becomes its product.
                entitlements[ENTITLEMENT] = EntitlementInfo(ENTITLEMENT, productId, true, date)
            }
        }
        return CustomerInfo(appUserID, dates, subs, EntitlementInfos(entitlements))
    }

    companion object {
        private const val ENTITLEMENT = "pro"
        private var instance: Purchases? = null
        /**
         * Shared by every instance and every user id, so grants survive logIn and logOut, unlike
         * the real per-customer data.
         */
        private val granted = LinkedHashMap<String, Date>()
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        /** The plans the app sells, with local stand-in prices (no store is asked). */
        private val PRODUCTS: List<StoreProduct> = listOf(
            StoreProduct("hydrocoach.pro:monthly", ProductType.SUBS, "Pro (monthly)", "Pro features, billed monthly",
                Price("\$1.99", 1_990_000L, "USD")),
            StoreProduct("hydrocoach.pro:yearly", ProductType.SUBS, "Pro (yearly)", "Pro features, billed yearly",
                Price("\$9.99", 9_990_000L, "USD")),
            StoreProduct("pro_lifetime", ProductType.INAPP, "Pro (lifetime)", "Pro features, one payment",
                Price("\$24.99", 24_990_000L, "USD")),
            StoreProduct("pro_lifetime_25", ProductType.INAPP, "Pro (lifetime, 25% off)", "Pro features, one payment",
                Price("\$18.74", 18_740_000L, "USD")),
            StoreProduct("pro_lifetime_50", ProductType.INAPP, "Pro (lifetime, 50% off)", "Pro features, one payment",
                Price("\$12.49", 12_490_000L, "USD")),
            // sold outside the offerings (the drawer's remove-ads entry asks for it by id)
            StoreProduct("no_ads", ProductType.INAPP, "No ads", "Removes the ads, one payment",
                Price("\$2.99", 2_990_000L, "USD")),
        )

        private fun offerings(): Offerings {
            val current = Offering("default", "Hydro coach pro", listOf(
                Package("\$rc_monthly", PackageType.MONTHLY, PRODUCTS[0], "default"),
                Package("\$rc_annual", PackageType.ANNUAL, PRODUCTS[1], "default"),
                Package("\$rc_lifetime", PackageType.LIFETIME, PRODUCTS[2], "default"),
            ))
            val discount = Offering("lifetime_discount", "Lifetime discounts", listOf(
                Package("lifetime_25", PackageType.LIFETIME, PRODUCTS[3], "lifetime_discount"),
                Package("lifetime_50", PackageType.LIFETIME, PRODUCTS[4], "lifetime_discount"),
            ))
            return Offerings(current, linkedMapOf(current.identifier to current, discount.identifier to discount))
        }

        private fun anonymousId() = "\$RCAnonymousID:" + UUID.randomUUID().toString().replace("-", "")

        private fun post(block: () -> Unit) {
            mainHandler.post(block)
        }

        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases {
            val p = Purchases(configuration)
            instance = p
            return p
        }

        @JvmStatic
        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException(
                "There is no singleton instance. Make sure you configure Purchases before trying to get the default instance.")

        @JvmStatic
        val isConfigured: Boolean
            get() = instance != null

        /** TEST ONLY: makes the stand-in's customer own productId (as if it had been paid for elsewhere). */
        @JvmStatic
        fun grantProductForTests(productId: String) {
            synchronized(granted) { granted[productId] = Date() }
        }

        /** TEST ONLY: forgets granted products and the configured instance. */
        @JvmStatic
        fun resetForTests() {
            synchronized(granted) { granted.clear() }
            instance = null
        }
    }
}
