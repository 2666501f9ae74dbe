/*
 * Handles two asynchronous results for a host object stored in target: a dynamic-link fetch and a
 * RevenueCat customer-info lookup. For a link whose first path segment is "team-up", it reads the
 * second segment as another user's id, moves the host activity's Firebase listener to that pair's
 * "pub/frnds" node, and may schedule a DeepLinkTimerTask. For customer info, it records the
 * restore in AppPreferences and hands the result to PaywallActivity. A purchase error is only
 * logged.
 */
package app.delegates

import app.intake.listeners.IntakeCallback
import com.google.firebase.database.Query
import com.zalrano.hydrocoach.ui.BaseDrawerActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import achievement.CallbackHolder
import logging.ErrorLogger
import java.util.Timer
import app.reminder.AnalyticsLogger
import app.account.AccountInfo
import app.prefs2.AppPreferences
import app.paywall.DeepLinkTimerTask
import app.paywall.PaywallActivity
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.widget.Toast

class MultiDelegate : ReceiveCustomerInfoCallback,
    OnCompleteListener<Any?> {
    // Selects which of the delegated behaviours this instance serves. (Java callers read both as fields.)
    @JvmField
    val kind: Int
    /**
     * The host is cast to BaseDrawerActivity in onComplete and to CallbackHolder in onReceived, so
     * its type must match the callback that fires. The one-argument constructor leaves it null,
     * and either cast then throws.
     */
    @JvmField
    var target: Any? = null

    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * A failed task is logged and ignored, and a null result, null link or empty path does
     * nothing. For example, a link path "/team-up/abc" gives the segments ["team-up", "abc"], so
     * str is "abc".
     */
    override fun onComplete(task: Task<Any?>) {
        if (!task.isSuccessful()) {
            Log.e(BaseDrawerActivity.TAG, "getDynamicLink:onFailure", task.getException())
            return
        }
        val result: PendingDynamicLinkData? = task.getResult() as PendingDynamicLinkData?
        if (result != null) {
            val data: Uri? = result.getLink()
            if (data != null) {
                val pathSegments: MutableList<String> = data.getPathSegments()
                if (pathSegments.size > 0) {
                    val pathSegment: String? = pathSegments.get(0)
                    if (!TextUtils.isEmpty(pathSegment) && pathSegment == "team-up") {
                        // A link that holds only "team-up" gives null here, which leads to the
                        // toast below.
                        val str = if (pathSegments.size >= 2) pathSegments.get(1) else null
                        val baseDrawerActivity: BaseDrawerActivity =
                            target as BaseDrawerActivity
                        if (str == null || TextUtils.isEmpty(str)) {
                            Toast.makeText(
                                baseDrawerActivity,
                                2131953285,
                                Toast.LENGTH_LONG
                            ).show()
                            return
                        }
                        val currentUserId: String? = com.bumptech.glide.UserAndUiHelpers.getUserId()
                        // With no signed-in user, the link is dropped without any message.
                        if (TextUtils.isEmpty(currentUserId)) {
                            return
                        }
                        // A link that points to the current user's own id shows a toast and
                        // subscribes to nothing.
                        if (str == currentUserId) {
                            Toast.makeText(
                                baseDrawerActivity,
                                2131953287,
                                Toast.LENGTH_LONG
                            ).show()
                            return
                        }
                        // The previous listener is detached first; otherwise each handled link
                        // would leave another listener attached to an older node.
                        val oldStore: Query? = baseDrawerActivity.intakeStore
                        if (oldStore != null) {
                            val oldCallback: IntakeCallback? = baseDrawerActivity.intakeCallback
                            if (oldCallback != null) {
                                oldStore.removeEventListener(oldCallback)
                            }
                        }
                        // For the example link, this is the node pub/frnds/<current user id>/abc.
                        val intakeStore: Query =
                            AccountInfo.getRootRef().child("pub").child("frnds").child(
                                com.bumptech.glide.UserAndUiHelpers.getUserId()
                            ).child(str)
                        baseDrawerActivity.intakeStore = intakeStore
                        val intakeCallback = IntakeCallback(this, str, currentUserId, 8)
                        baseDrawerActivity.intakeCallback = intakeCallback
                        intakeStore.addValueEventListener(intakeCallback)
                        // The old timer is cancelled before a new one is made, so only the latest
                        // link's one-shot task stays pending, and it runs 500 ms later.
                        if (AnalyticsLogger.useTimers()) {
                            val timer: Timer? = baseDrawerActivity.timer
                            timer?.cancel()
                            val newTimer = Timer()
                            baseDrawerActivity.timer = newTimer
                            newTimer.schedule(
                                DeepLinkTimerTask(this, str),
                                500L
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Both the preference property and the raw "restoredPurchasesWithRevenueCatProgrammatically"
     * key are set. onRestoreFinished is called here only when refreshPurchaseState returns false.
     */
    override fun onReceived(customerInfo: CustomerInfo) {
        val aVar: CallbackHolder = target as CallbackHolder
        val paywallActivity = aVar.delegate as PaywallActivity
        val instance: AppPreferences = AppPreferences.getInstance(paywallActivity)
        instance.restoredPurchasesWithRevenueCat = true
        instance.prefs.edit().putBoolean("restoredPurchasesWithRevenueCatProgrammatically", true).apply()
        if (!PaywallActivity.refreshPurchaseState(paywallActivity, customerInfo)) {
            paywallActivity.onRestoreFinished()
        }
    }

    /**
     * The message is wrapped in a RuntimeException for the logger, and the paywall is not
     * notified.
     */
    override fun onError(error: PurchasesError) {
        ErrorLogger.logException(RuntimeException("checkPurchases error: " + error.message))
    }

}
