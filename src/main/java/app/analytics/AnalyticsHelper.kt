/*
 * Builds and sends Firebase Analytics events, and also acts as a general holder whose contents
 * depend on kind. The shared instance from getInstance or initInstance keeps an amount formatter
 * in secondary. After initInstance gets a context, primary also holds a FirebaseAnalytics client.
 * logEvent sends through that client, so initInstance with a context must run first, or events are
 * dropped with a logged exception. Static put helpers fill a Bundle with user, drink, reminder,
 * notification and discount fields for callers to pass to logEvent. Other kinds put unrelated
 * objects in primary and secondary, such as the job pair that onJobDone reads.
 */
package app.analytics

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.os.Bundle
import android.text.TextUtils

import app.drink.DrinkTypes

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ProDiscount

import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

import jobs.JobCallback
import logging.ErrorLogger

import units.AmountFormatter
import units.UnitConverter
import units.UnitType

/**
 * Helper for analytics events and several other callbacks; [kind] tells which role an instance plays.
 */
class AnalyticsHelper : JobCallback {

    // Selects the role of this instance; primary and secondary hold the values of that role
    @JvmField
    var kind: Int = 0

    /**
     * For the shared instance this holds the FirebaseAnalytics client, and it stays null until
     * initInstance gets a non-null context; for kind 17 it holds an AtomicInteger.
     */
    @JvmField
    var primary: Any? = null

    /**
     * For the shared instance this holds the AmountFormatter that formatGoal casts and may
     * replace; for kind 17 it holds an AtomicInteger.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Stores both values as given, with no type check; later casts in logEvent, formatGoal or
     * onJobDone fail if the types do not match how the instance is used.
     */
    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * Leaves primary and secondary null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Takes the same three values as the first constructor but in reversed order.
     */
    constructor(secondary: Any?, primary: Any?, kind: Int, flag: Boolean) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }
    /**
     * Only kinds other than 17 and 21 get a formatter in secondary, and formatGoal needs one; kind
     * 0, used for the shared instance, therefore starts with a metric, US-locale formatter.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            17 -> {
                this.primary = AtomicInteger()
                this.secondary = AtomicInteger()
            }
            21 -> {
                this.primary = null
                this.secondary = null
            }
            else -> {
                this.primary = null
                val unitSystem = UnitType.METRIC
                val locale = Locale.US
                this.secondary = AmountFormatter(unitSystem, locale)
            }
        }
    }
    companion object {
        @JvmField
        @Volatile
        var instance: AnalyticsHelper? = null

        /**
         * The first call creates the kind 0 instance, and later calls return the same object; it
         * does not attach an analytics client, so logEvent on it drops events until initInstance
         * supplies a context.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): AnalyticsHelper {
            if (instance == null) {
                synchronized(AnalyticsHelper::class.java) {
                    instance = AnalyticsHelper(0)
                }
            }
            return instance!!
        }

        @JvmStatic
        @Synchronized
        fun initInstance(context: Context?): AnalyticsHelper {
            if (instance == null) {
                synchronized(AnalyticsHelper::class.java) {
                    instance = AnalyticsHelper(0)
                }
            }
            // The client is attached at most once, from the application context; a null context
            // leaves primary unchanged, so the method can be called repeatedly.
            if ((instance!!.primary as FirebaseAnalytics?) == null && context != null) {
                val current = instance!!
                current.primary = FirebaseAnalytics.getInstance(context.applicationContext)
            }
            return instance!!
        }

        @JvmStatic
        fun logUserParams(statInfo: AnalyticsUser, params: Bundle) {
            // The uid key is added only when a user is signed in; otherwise the bundle carries
            // just the two counters.
            val uid = FirebaseAuth.getInstance().currentUser?.uid
            if (uid != null) {
                params.putString("uid", uid)
            }
            params.putInt("days_in_use", statInfo.daysInUse)
            params.putInt("app_launch_count", statInfo.appLaunchCount)
        }

        /**
         * Copies seven counters from statInfo and adds no uid, unlike logUserParams.
         */
        @JvmStatic
        fun putLaunchCountParams(statInfo: AnalyticsUser, params: Bundle) {
            params.putInt("days_in_use", statInfo.daysInUse)
            params.putInt("app_launch_count", statInfo.appLaunchCount)
            params.putInt("pro_launch_count", statInfo.proLaunchCount)
            params.putInt("discount_launch_count", statInfo.proDiscountLaunchCount)
            params.putInt("discount_today_launch_count", statInfo.proDiscountTodayLaunchCount)
            params.putInt("why_ads_launch_count", statInfo.whyAdsLaunchCount)
            params.putInt("goal_reached_launch_count", statInfo.goalReachedLaunchCount)
        }

        @JvmStatic
        fun putDrinkParams(params: Bundle, drink: DrinkEntry, units: UnitType?) {
            // Sends only whether a title exists, as a boolean, not the title text.
            params.putBoolean("title", !TextUtils.isEmpty(drink.getTitle()))
            params.putLong("amount_ml", UnitConverter.toMilliliters(DrinkEntry.getAmountSafely(drink, units ?: UnitType.DEFAULT)))
            params.putInt("hydration_factor", DrinkEntry.getHydrationFactorSafely(drink))
            // Masking keeps the low 24 bits, so an ARGB value of 0xFF00FF00 becomes "#00FF00".
            params.putString("color", String.format("#%06X", 0xFFFFFF and DrinkEntry.getColorSafely(drink)))
            params.putString("cup_theme", DrinkEntry.getCupThemeIdSafely(drink).toString())
            params.putString("cup_type", DrinkEntry.getCupTypeIdSafely(drink, units ?: UnitType.DEFAULT).toString())
            // The maximum is read in metric units, whatever units the caller passes.
            params.putLong("max_amount_ml", UnitConverter.toMilliliters(DrinkEntry.getMaxAmountSafely(drink, UnitType.METRIC)))
        }

        @JvmStatic
        fun putReminderParams(params: Bundle, settings: DayRecord?) {
            params.putInt("delay_millis", DayRecord.getRemindDelaySafely(settings))
            params.putInt("repeat_count", DayRecord.getReminderRepeatCountSafely(settings))
        }

        @JvmStatic
        fun putNotificationParams(params: Bundle, settings: DayRecord?) {
            params.putBoolean("mute_drink_noti", DayRecord.getMuteReminderSafely(settings))
            params.putBoolean("show_tips", DayRecord.getShowTipsSafely(settings))
            // Known codes map to names; any other value, including 6 or a negative one, is
            // reported as "blue".
            params.putString("led_color", when (DayRecord.getLedColorSafely(settings)) {
                0 -> "none"
                1 -> "white"
                2 -> "red"
                3 -> "yellow"
                4 -> "green"
                5 -> "cyan"
                7 -> "purple"
                else -> "blue"
            })
            params.putBoolean("vibrate", DayRecord.getDoVibrateSafely(settings))
            params.putBoolean("show_actions", DayRecord.getShowActionsSafely(settings))
        }

        @JvmStatic
        fun putProDiscount(params: Bundle, discount: ProDiscount?) {
            // A null discount adds nothing to the bundle.
            discount ?: return
            val campaign = discount.campaign
            params.putString("discount_campaign", if (TextUtils.isEmpty(campaign)) "empty" else campaign)
            params.putInt("discount_percent", discount.percent)
            params.putInt("discount_total_hours_valid", discount.totalHoursValid)
            val hoursLeft = Math.max(0, ((discount.validUntil - System.currentTimeMillis()) / 3600000L % 24L).toInt())
            params.putInt("discount_hours_left", hoursLeft)
        }

        @JvmStatic
        fun putGoalReachedParams(statInfo: AnalyticsUser, params: Bundle) {
            val uid = FirebaseAuth.getInstance().currentUser?.uid
            if (uid != null) {
                params.putString("uid", uid)
            }
            params.putInt("days_in_use", statInfo.daysInUse)
            params.putInt("app_launch_count", statInfo.appLaunchCount)
            params.putInt("goal_reached_launch_count", statInfo.goalReachedLaunchCount)
        }

        @JvmStatic
        fun putUserParams(statInfo: AnalyticsUser, params: Bundle) {
            val uid = FirebaseAuth.getInstance().currentUser?.uid
            if (uid != null) {
                params.putString("uid", uid)
            }
            params.putInt("days_in_use", statInfo.daysInUse)
            params.putInt("app_launch_count", statInfo.appLaunchCount)
        }

        @JvmStatic
        fun pageName(pageId: Int, fallback: String?): String? {
            // Maps the page through DrinkTypes.pageSourceType, not the raw id; any other source
            // type returns fallback, which may be null.
            return when (DrinkTypes.pageSourceType(pageId)) {
                0 -> "custom"
                1 -> "predefined"
                2 -> "calculated"
                else -> fallback
            }
        }

        @JvmStatic
        fun unitName(units: UnitType?, fallback: String?): String? {
            // Identity comparison against the two enum constants; null or any other unit returns
            // fallback.
            return when {
                units === UnitType.US -> "us"
                units === UnitType.METRIC -> "metric"
                else -> fallback
            }
        }
    }

    /**
     * With no analytics client in primary, the event is not sent, and an exception naming it is
     * logged instead.
     */
    fun logEvent(params: Bundle?, event: String?) {
        val firebase = primary as FirebaseAnalytics?
        if (firebase == null) {
            ErrorLogger.logException(RuntimeException("can not send event $event. Initialize EventTracker first"))
            return
        }
        firebase.logEvent(event, params)
    }

    /**
     * Always sends the generic event, then a page-specific one only for raw page ids 2 and 1, and
     * finally a setup_goal_finished event tagged "quick_goal". A single call therefore sends two
     * or three events.
     */
    fun logQuickGoalFinished(goalPageId: Int, goalAmount: Long, units: UnitType?) {
        val params = Bundle()
        params.putLong("goal_ml", UnitConverter.toMilliliters(goalAmount))
        params.putString("goal_formatted", formatGoal(units, goalAmount))
        params.putString("unit", unitName(units, "empty"))
        params.putString("page", pageName(goalPageId, "empty"))
        logEvent(params, "quick_goal_finish_with_goal")
        when (goalPageId) {
            2 -> logEvent(params, "quick_goal_finish_with_predefine")
            1 -> logEvent(params, "quick_goal_finish_with_custom")
        }
        logSetupGoalFinished(goalAmount, units, goalPageId, "quick_goal")
    }

    fun logSetupGoalFinished(goalAmount: Long, selectedUnits: UnitType?, goalPageId: Int, finishActivity: String?) {
        val params = Bundle()
        params.putLong("goal_ml", UnitConverter.toMilliliters(goalAmount))
        params.putString("goal_formatted", formatGoal(selectedUnits, goalAmount))
        params.putString("unit", unitName(selectedUnits, "empty"))
        params.putString("page", pageName(goalPageId, "empty"))
        params.putString("finish_activity", finishActivity)
        logEvent(params, "setup_goal_finished")
    }

    /**
     * The event name is built from the feature; a null feature gives "used_null" through Kotlin
     * string templating.
     */
    fun logUsedFeature(feature: String?) {
        logEvent(null, "used_$feature")
    }

    /**
     * Sends a "share" event with the content type and item id; either value may be null.
     */
    fun logShare(type: String?, share: String?) {
        logEvent(Bundle().apply {
            putString("content_type", type)
            putString("item_id", share)
        }, "share")
    }

    /**
     * The same bundle, including uid when signed in, is sent as social_link_pressed. When
     * socialMedia is non-empty, it is sent again under a per-network name.
     */
    fun logSocialLink(daysInUse: Int, appLaunchCount: Int, socialMedia: String?) {
        val params = Bundle()
        params.putString("social_media", socialMedia)
        params.putString("caller", "achievements")
        params.putInt("days_in_use", daysInUse)
        params.putInt("app_launch_count", appLaunchCount)
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        if (uid != null) {
            params.putString("uid", uid)
        }
        logEvent(params, "social_link_pressed")
        if (!TextUtils.isEmpty("achievements") && !TextUtils.isEmpty(socialMedia)) {
            logEvent(params, "achievements_" + socialMedia + "_link_pressed")
        }
    }

    /**
     * Null or empty ids are skipped because the id is part of the event name; for example, id
     * "banner" yields "ad_load_err_banner".
     */
    fun logAdLoadError(errorCode: Int, id: String?, errorText: String?) {
        if (TextUtils.isEmpty(id)) {
            return
        }
        val params = Bundle()
        params.putString("id", id)
        params.putInt("error_code", errorCode)
        params.putString("error_text", errorText)
        logEvent(params, "ad_load_err_$id")
    }

    /**
     * As with load errors, an empty id sends nothing; otherwise the event name is "ad_pass_"
     * followed by the id.
     */
    fun logAdPassed(id: String?) {
        if (TextUtils.isEmpty(id)) {
            return
        }
        val params = Bundle()
        params.putString("id", id)
        logEvent(params, "ad_pass_$id")
    }

    /**
     * Reuses the cached formatter when its unit type matches the requested one, with null treated
     * as UnitType.DEFAULT. Otherwise it creates a US-locale formatter and caches it in secondary
     * for the next call. This needs secondary to hold an AmountFormatter, as set up by the
     * single-kind constructor.
     */
    fun formatGoal(units: UnitType?, goal: Long): String? {
        val formatter = secondary as AmountFormatter
        val unitFormatter = if (formatter.unitType === (units ?: UnitType.DEFAULT)) formatter else AmountFormatter(units, Locale.US)
        secondary = unitFormatter
        return unitFormatter.format(goal)
    }

    // Kind 15: the periodic periphery update (PeripheryUpdatePeriodicJobService) is done.
    override fun onJobDone() {
        (secondary as JobService).jobFinished(primary as JobParameters, false)
    }
}
