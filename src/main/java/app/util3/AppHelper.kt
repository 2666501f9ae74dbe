/*
 * Gathers app-wide helpers in the companion of an abstract class whose subclasses fill in four ad
 * and dialog hooks. The rating prompt reads the like, dislike and rate flags in AppPreferences and
 * picks one of three dialogs; before showing, each of those paths bumps the feedback counter and
 * stamps the current days in use. getAdPlacementId turns integer ad codes into placement names,
 * and remote config switches banners between styled and plain, and between top and bottom. The two
 * purchase savers update the in-memory UserData map, mirror the entry to the realtime database
 * under the user's prf node, set analytics properties by SKU ordinal and report whether pro status
 * was newly gained.
 */
package app.util3

import com.google.firebase.database.DatabaseReference


import app.model.ProductSku
import app.model.ReferralType

import app.gartatra.FeedbackDialogFragment
import app.gartatra.LikeAppDialogFragment
import app.gartatra.RatingDialogFragment


import app.ads2.AdReadyCallback


import app.util4.CommonUtils


import app.analytics.AnalyticsEvents

import app.prefs2.AppPreferences

import remoteconfig.RemoteConfigDefaults



import com.bumptech.glide.UserAndUiHelpers
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PromoUnlock
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PurchaseInfo
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

import androidx.fragment.app.FragmentActivity

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.RemoteException
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EdgeEffect

import java.io.ByteArrayInputStream
import java.io.Serializable
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.nio.charset.StandardCharsets

import kotlin.reflect.KClass

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Concrete subclasses implement the four abstract hooks at the end, while the companion's static
 * helpers need no instance and can be called directly.
 */
abstract class AppHelper {
    companion object {
        @JvmField
        @Volatile
        var appCompatDrawablesEnabled: Boolean = true

        /**
         * The signed-in user is looked up again on every call, so the reference points at prf/noti
         * under whoever is current at that moment; profilePrefsRef below does the same for
         * prf/prof.
         */
        @JvmStatic
        fun notificationPrefsRef(): DatabaseReference =
            UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("noti")

        @JvmStatic
        fun profilePrefsRef(): DatabaseReference =
            UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser()).child("prf").child("prof")

        /**
         * Returns true when it showed a dialog and false when it showed nothing, so callers can
         * tell whether the prompt was used up.
         */
        @JvmStatic
        fun showRatingPromptIfNeeded(activity: FragmentActivity): Boolean {
            // With rate and submit both unpressed, the bracketed part always holds (either neither
            // like button was pressed, or one of them was), so the whole test reduces to: prompt
            // unless the rating dialog's rate or the dislike dialog's submit was ever pressed.
            return if (!AppPreferences.getInstance(activity).getRatingDialogRatePressed()
                && !AppPreferences.getInstance(activity).getDislikeDialogSubmitPressed()
                && (!AppPreferences.getInstance(activity).getLikeAppDialogNoPressed()
                    && !AppPreferences.getInstance(activity).getDislikeDialogSubmitPressed()
                    && !AppPreferences.getInstance(activity).getRatingDialogRatePressed()
                    && !AppPreferences.getInstance(activity).getLikeAppDialogYesPressed()
                    || AppPreferences.getInstance(activity).getLikeAppDialogYesPressed()
                    || AppPreferences.getInstance(activity).getLikeAppDialogNoPressed())
            ) {
                // Branch order decides the dialog: a No on the like dialog leads to feedback, a
                // Yes leads to rating, and no answer yet shows the like dialog again. Example: No
                // pressed and nothing submitted gives counter plus one, days recorded, then the
                // dialog tagged dialog_dislike.
                if (AppPreferences.getInstance(activity).getLikeAppDialogNoPressed()) {
                    // Same bookkeeping as showFeedbackDialog, done inline here.
                    AppPreferences.getInstance(activity).incrementFeedbackDialogsShowCount()
                    AppPreferences.getInstance(activity).setDaysInUseAtLastFeedbackDialogs(
                        AppPreferences.getInstance(
                            activity
                        ).getDaysInUse()
                    )
                    FeedbackDialogFragment().show(
                        activity.getSupportFragmentManager(),
                        "dialog_dislike"
                    )
                } else if (AppPreferences.getInstance(activity).getLikeAppDialogYesPressed()) {
                    showRatingDialog(activity)
                } else {
                    showLikeAppDialog(activity)
                }
                true
            } else {
                false
            }
        }

        /**
         * Increments the show count and records the days in use before showing, so the counter
         * reflects the dialog even if it is dismissed at once; the like and rating variants below
         * keep the same order.
         */
        @JvmStatic
        fun showFeedbackDialog(activity: FragmentActivity) {
            AppPreferences.getInstance(activity).incrementFeedbackDialogsShowCount()
            AppPreferences.getInstance(activity).setDaysInUseAtLastFeedbackDialogs(
                AppPreferences.getInstance(
                    activity
                ).getDaysInUse()
            )
            // The dialog_dislike tag is shared with the feedback path inside
            // showRatingPromptIfNeeded, so both show the same fragment under one tag.
            FeedbackDialogFragment().show(
                activity.getSupportFragmentManager(),
                "dialog_dislike"
            )
        }

        @JvmStatic
        fun showLikeAppDialog(activity: FragmentActivity) {
            AppPreferences.getInstance(activity).incrementFeedbackDialogsShowCount()
            AppPreferences.getInstance(activity).setDaysInUseAtLastFeedbackDialogs(
                AppPreferences.getInstance(
                    activity
                ).getDaysInUse()
            )
            LikeAppDialogFragment().show(activity.getSupportFragmentManager(), "dialog_likeapp")
        }

        @JvmStatic
        fun showRatingDialog(activity: FragmentActivity) {
            AppPreferences.getInstance(activity).incrementFeedbackDialogsShowCount()
            AppPreferences.getInstance(activity).setDaysInUseAtLastFeedbackDialogs(
                AppPreferences.getInstance(
                    activity
                ).getDaysInUse()
            )
            RatingDialogFragment().show(activity.getSupportFragmentManager(), "dialog_rating")
        }

        /**
         * Maps integer ad codes to placement names: 10 to 13 are interstitials, 20 to 22 natives,
         * 30 to 35 banners and 40 to 41 rewarded; any other code yields no_id. Banner flags are
         * read from remote config on every call, so a changed config applies at the next lookup.
         */
        @JvmStatic
        fun getAdPlacementId(adUnitId: Int): String {
            return when (adUnitId) {
                10 -> "interstitial_drink_input"
                11 -> "interstitial_target_change"
                12 -> "interstitial_cup_create"
                13 -> "interstitial_unlock_day_nofill"
                20 -> "native_diary_drinks"
                21 -> "native_dashboard_card"
                22 -> "native_setting_item"
                30 -> if (RemoteConfigDefaults.getInstance()
                        .getBoolean("ADMOB_USE_CUSTOMIZED_BANNER_WEEK_STATISTIC")
                )
                    "banner_styled_week_stat"
                else
                    "banner_week_stat"

                31 -> if (RemoteConfigDefaults.getInstance()
                        .getBoolean("ADMOB_USE_CUSTOMIZED_BANNER_MONTH_STATISTIC")
                )
                    "banner_styled_month_stat"
                else
                    "banner_month_stat"

                32 -> if (RemoteConfigDefaults.getInstance()
                        .getBoolean("ADMOB_USE_CUSTOMIZED_BANNER_YEAR_STATISTIC")
                )
                    "banner_styled_year_stat"
                else
                    "banner_year_stat"

                // Two flags pick the name, position first, then styling. Example: ON_TOP true and
                // CUSTOMIZED_BANNER_INTAKE_TOP false give banner_intake_top; ON_TOP false with the
                // bottom flag true gives banner_styled_intake_bottom.
                33 -> if (RemoteConfigDefaults.getInstance()
                        .getBoolean("ADMOB_SHOW_INTAKE_BANNER_ON_TOP")
                )
                    if (RemoteConfigDefaults.getInstance()
                            .getBoolean("ADMOB_USE_CUSTOMIZED_BANNER_INTAKE_TOP")
                    )
                        "banner_styled_intake_top"
                    else
                        "banner_intake_top"
                else if (RemoteConfigDefaults.getInstance()
                        .getBoolean("ADMOB_USE_CUSTOMIZED_BANNER_INTAKE_BOTTOM")
                )
                    "banner_styled_intake_bottom"
                else
                    "banner_intake_bottom"

                34 -> if (RemoteConfigDefaults.getInstance()
                        .getBoolean("ADMOB_SHOW_SETTINGS_BANNER_ON_TOP")
                )
                    if (RemoteConfigDefaults.getInstance()
                            .getBoolean("ADMOB_USE_CUSTOMIZED_BANNER_SETTINGS_TOP")
                    )
                        "banner_styled_settings_top"
                    else
                        "banner_settings_top"
                else if (RemoteConfigDefaults.getInstance()
                        .getBoolean("ADMOB_USE_CUSTOMIZED_BANNER_SETTINGS_BOTTOM")
                )
                    "banner_styled_settings_bottom"
                else
                    "banner_settings_bottom"

                35 -> if (RemoteConfigDefaults.getInstance()
                        .getBoolean("ADMOB_USE_CUSTOMIZED_BANNER_DASHOBARD")
                )
                    "banner_styled_dashboard"
                else
                    "banner_dashboard"

                40 -> "reward_unlock_day"
                41 -> "reward_one_csv"
                else -> "no_id"
            }
        }

        /**
         * The SKU is validated before the null check, so an empty skuId throws even when user data
         * or the user is missing; a null userData or user returns false without writing anything.
         */
        @JvmStatic
        fun savePurchase(
            paywallActivity: Context,
            userData: UserData?,
            authenticatedUser: FirebaseUser?,
            productSku: ProductSku,
            purchaseTimeMillis: Long
        ): Boolean {
            var purchaseTime = purchaseTimeMillis
            val skuId = productSku.skuId
            if (TextUtils.isEmpty(skuId)) {
                throw java.lang.RuntimeException("savePurchase - wrong sku")
            }
            if (userData == null || authenticatedUser == null) {
                return false
            }
            // -5364666000000 marks an unset purchase time
            if (purchaseTime == -5364666000000L) {
                purchaseTime = System.currentTimeMillis()
            }
            // Captured before the purchase is added so the return value can compare pro status
            // before and after.
            val hasProFeatures = UserData.getHasProFeatures(userData)
            val purchaseInfo = PurchaseInfo(productSku, purchaseTime, paywallActivity.packageName)
            val purchasesSafely = UserData.getPurchasesSafely(userData)
            // Keyed by skuId, so buying the same SKU again replaces its earlier PurchaseInfo
            // instead of adding a second entry.
            purchasesSafely.put(skuId, purchaseInfo)
            userData.setPurchases(purchasesSafely)
            if (TextUtils.isEmpty(skuId)) {
                throw java.lang.RuntimeException("passed empty sku")
            }
            // Mirrors only this one entry to prf/purchs under the skuId; the returned task is not
            // awaited, so the method's result never reflects whether the remote write succeeded.
            UserAndUiHelpers.userRef(authenticatedUser).child("prf").child("purchs").child(skuId)
                .setValue(purchaseInfo)
            // Analytics dispatch uses enum ordinals, so reordering the ProductSku constants
            // changes which branch a SKU takes. Ordinals 0, 1 and 7 to 17 set the pro property to
            // true.
            when (productSku.ordinal) {
                0, 1 -> {
                    FirebaseAnalytics.getInstance(paywallActivity)
                        .setUserProperty(
                            AnalyticsEvents.USER_PROPERTY_PRO,
                            CommonUtils.sanitizeParamValue(true)
                        )
                    CommonUtils.logBooleanAnalyticsProperty(paywallActivity, true)
                    CommonUtils.logBooleanPreference(paywallActivity, true)
                }

                17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7 -> {
                    FirebaseAnalytics.getInstance(paywallActivity)
                        .setUserProperty(
                            AnalyticsEvents.USER_PROPERTY_PRO,
                            CommonUtils.sanitizeParamValue(true)
                        )
                    CommonUtils.logBooleanAnalyticsProperty(paywallActivity, true)
                    CommonUtils.logBooleanPreference(paywallActivity, true)
                }

                else -> if (productSku == ProductSku.NO_ADS) {
                    FirebaseAnalytics.getInstance(paywallActivity)
                        .setUserProperty(
                            AnalyticsEvents.USER_PROPERTY_NO_ADS,
                            CommonUtils.sanitizeParamValue(true)
                        )
                    CommonUtils.logBooleanPreference(paywallActivity, true)
                } else if (productSku.ordinal == 3 || productSku.ordinal == 4 || productSku.ordinal == 5) {
                    // Counts owned cup themes by summing three 0 or 1 flags; owning bubble and
                    // pinki but not crunch gives 2.
                    val hasBubble = if (UserData.getHasTheme(userData, ProductSku.CUP_THEME_BUBBLE)) 1 else 0
                    val withCrunch = (if (UserData.getHasTheme(userData, ProductSku.CUP_THEME_CRUNCH)) 1 else 0) + hasBubble
                    val themeCount = (if (UserData.getHasTheme(userData, ProductSku.CUP_THEME_PINKI)) 1 else 0) + withCrunch
                    FirebaseAnalytics.getInstance(paywallActivity)
                        .setUserProperty(
                            AnalyticsEvents.USER_PROPERTY_THEME_COUNT,
                            CommonUtils.sanitizeParamValue(themeCount)
                        )
                }
            }
            // True only when pro status differs before and after this call; e.g. a first PRO
            // purchase on a non-pro account gives true, while an account already pro before and
            // after gives false.
            return hasProFeatures != UserData.getHasProFeatures(userData)
        }

        /**
         * Records a promo unlock stamped with the current time; the referral type is always
         * REDEEM_CODE, while campaignName is stored as given, null included. Unlike savePurchase,
         * a missing userData or user only skips the matching write instead of returning early.
         */
        @JvmStatic
        fun savePromoPurchase(
            context: Context,
            userData: UserData?,
            authenticatedUser: FirebaseUser?,
            productSku: ProductSku,
            campaignName: String?
        ): Boolean {
            val campaignToUse =
                ReferralType.REDEEM_CODE
            var currentTime = System.currentTimeMillis()
            if (TextUtils.isEmpty(productSku.skuId)) {
                throw java.lang.RuntimeException("savePromoUnlockedPurchase - wrong sku")
            }
            if (TextUtils.isEmpty("redeem_code")) {
                throw java.lang.RuntimeException("savePromoUnlockedPurchase - no empty campaign allowed")
            }
            // -5364666000000 marks an unset time
            if (currentTime == -5364666000000L) {
                currentTime = System.currentTimeMillis()
            }
            // Read before the new entry is added, so it tells whether this SKU had already been
            // promo-unlocked by an earlier call.
            val hasUnlockedPurchaseFromPromo =
                UserData.hasUnlockedPurchaseFromPromo(userData, productSku)
            val promoUnlockedPurchasesSafely =
                UserData.getPromoUnlockedPurchasesSafely(userData)
            promoUnlockedPurchasesSafely.put(
                productSku.skuId,
                PromoUnlock(
                    productSku,
                    campaignToUse,
                    currentTime,
                    campaignName,
                    context.packageName
                )
            )
            if (userData != null) {
                userData.setPromoUnlockedPurchases(promoUnlockedPurchasesSafely)
            }
            if (authenticatedUser != null) {
                val skuId = productSku.skuId
                if (TextUtils.isEmpty(skuId)) {
                    throw java.lang.RuntimeException("passed empty sku")
                }
                // The value written is read back from userData rather than taken from the local
                // map, so it depends on the assignment just above having run.
                UserAndUiHelpers.userRef(authenticatedUser)
                    .child("prf")
                    .child("promos")
                    .child(skuId)
                    .setValue(UserData.getPromoUnlockedPurchase(userData, productSku))
            }
            // Unlike savePurchase, these branches log the current flags read from userData instead
            // of a literal true; ordinal 2 only updates the ads preference.
            when (productSku.ordinal) {
                0, 1 -> {
                    CommonUtils.logBooleanAnalyticsProperty(
                        context,
                        UserData.getHasProFeatures(userData)
                    )
                    CommonUtils.logBooleanPreference(context, !UserData.getShowAds(userData))
                }

                3, 4, 5 -> {
                    val hasBubble = if (UserData.getHasTheme(userData, ProductSku.CUP_THEME_BUBBLE)) 1 else 0
                    val withCrunch = (if (UserData.getHasTheme(userData, ProductSku.CUP_THEME_CRUNCH)) 1 else 0) + hasBubble
                    val themeCount = (if (UserData.getHasTheme(userData, ProductSku.CUP_THEME_PINKI)) 1 else 0) + withCrunch
                    FirebaseAnalytics.getInstance(context)
                        .setUserProperty(
                            AnalyticsEvents.USER_PROPERTY_THEME_COUNT,
                            CommonUtils.sanitizeParamValue(themeCount)
                        )
                }

                2 -> {
                    CommonUtils.logBooleanPreference(context, !UserData.getShowAds(userData))
                }
            }
            // Returns true only for PRO or UPGRADE_NO_ADS_TO_PRO unlocked for the first time; e.g.
            // a first PRO redeem gives true, a repeat gives false, and any theme SKU gives false.
            if (hasUnlockedPurchaseFromPromo || (productSku != ProductSku.PRO && productSku != ProductSku.UPGRADE_NO_ADS_TO_PRO)) {
                return false
            }
            return true
        }
    }

    /**
     * Subclass hook deciding from an activity and a preference of any type; both arguments may be
     * null.
     */
    abstract fun shouldShowDialog(dialogFragment: FragmentActivity?, preference: Any?): Boolean

    abstract fun isReady(): Boolean
    abstract fun initializeSdk(context: Context?)
    /**
     * Takes a placement integer and a position plus an optional view group, margin params and
     * ready callback; every reference parameter is nullable.
     */
    abstract fun layoutChild(
        fragmentActivity: FragmentActivity?,
        enabled: Boolean,
        placement: Int,
        viewGroup: ViewGroup?,
        position: Int,
        marginLayoutParams: ViewGroup.MarginLayoutParams?,
        interstitialAdReadyCallback: AdReadyCallback?
    )
}
