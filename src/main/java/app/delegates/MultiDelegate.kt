package app.delegates

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import achievement.CallbackHolder
import logging.ErrorLogger
import app.prefs2.AppPreferences
import app.paywall.PaywallActivity

/**
 * One object serves several unrelated callback interfaces. kind picks the branch that shared
 * overrides take, and target holds the object that branch casts to. Calling a method that does not
 * match the constructor used fails with ClassCastException on target.
 */
class MultiDelegate : ReceiveCustomerInfoCallback {
    // Selects which of the delegated behaviours this instance serves.
    val kind: Int
    var target: Any? = null

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(kind: Int) {
        this.kind = kind
    }

    override fun onReceived(customerInfo: CustomerInfo) {
        val aVar: CallbackHolder = target as CallbackHolder
        val paywallActivity = aVar.delegate as PaywallActivity
        val instance: AppPreferences = AppPreferences.getInstance(paywallActivity)
        // Both flags are written before the purchase state is refreshed. onRestoreFinished runs
        // only when refreshPurchaseState returns false.
        instance.restoredPurchasesWithRevenueCat = true
        instance.prefs.edit().putBoolean("restoredPurchasesWithRevenueCatProgrammatically", true).apply()
        if (!PaywallActivity.refreshPurchaseState(paywallActivity, customerInfo)) {
            paywallActivity.onRestoreFinished()
        }
    }

    override fun onError(error: PurchasesError) {
        ErrorLogger.logException(RuntimeException("checkPurchases error: " + error.message))
    }
}
