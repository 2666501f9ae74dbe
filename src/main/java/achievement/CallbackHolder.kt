/*
 * Decides, when RevenueCat returns customer info for a PaywallActivity held in delegate, whether
 * purchases must be restored before the paywall is refreshed. If AnalyticsLogger is ready, a user
 * is present and the restore flag is not yet true, each stored purchase is matched against the
 * RevenueCat purchased product ids. The first tracked product that is missing starts
 * restorePurchases and ends the call. Otherwise, and whenever those conditions fail, the paywall's
 * purchase state is refreshed from customerInfo.
 */
package achievement

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PurchaseInfo
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback

import app.delegates.MultiDelegate

import app.prefs2.AppPreferences

import app.model.ProductSku

import app.paywall.PaywallActivity

import logging.ErrorLogger

import app.reminder.AnalyticsLogger


/**
 * Shared callback implementation; [type] selects the behaviour where one method serves several uses.
 */
class CallbackHolder(@JvmField val delegate: Any,
                     @JvmField val type: Int) : ReceiveCustomerInfoCallback {

    override fun onReceived(customerInfo: CustomerInfo) {
        // Until AnalyticsLogger is ready nothing happens, not even the paywall refresh.
        if (!AnalyticsLogger.isReady()) {
            return
        }
        val activity = delegate as PaywallActivity
        val user = AnalyticsLogger.getInstance().user
        if (user != null) {
            val preferences = AppPreferences.getInstance(activity)
            // A null flag is seeded once from the older boolean key, which defaults to false.
            if (preferences.restoredPurchasesWithRevenueCat == null) {
                preferences.restoredPurchasesWithRevenueCat =
                    preferences.prefs.getBoolean("restoredPurchasesWithRevenueCatProgrammatically", false)
            }
            if (!preferences.restoredPurchasesWithRevenueCat) {
                val data: UserData? = AnalyticsLogger.getState().data
                val purchases: Map<String, PurchaseInfo>? = if (data == null) null else data.getPurchases()
                if (purchases != null) {
                    for (entry in purchases.entries) {
                        // Keys that ProductSku.fromSku does not recognise are skipped.
                        val product = ProductSku.fromSku(entry.key) ?: continue
                        val ordinal = product.ordinal
                        // Products with ordinal 3, 4 or 5 are never checked.
                        if (ordinal != 3 && ordinal != 4 && ordinal != 5
                                && !customerInfo.allPurchasedProductIds.contains(product.skuId)) {
                            Purchases.sharedInstance.restorePurchases(MultiDelegate(this, 14))
                            // Returning here skips refreshPurchaseState, so the paywall is not
                            // refreshed in this call.
                            return
                        }
                    }
                }
            }
        }
        PaywallActivity.refreshPurchaseState(delegate as PaywallActivity, customerInfo)
    }

    override fun onError(error: PurchasesError) {
        // Errors are only logged, and the paywall is not refreshed.
        ErrorLogger.logException(RuntimeException("checkPurchases error: " + error.message))
    }
}
