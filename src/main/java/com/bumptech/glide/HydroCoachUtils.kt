/*
 * Schedules the drink reminder alarm, a partner data sync job, the weather forecast sync job with
 * its retries, and a one-off reengagement notification through AlarmManager and JobScheduler, and
 * writes daily weather records to the Firebase realtime database. scheduleDrinkReminder sets the
 * alarm and then builds a job window from the time left until the alarm and the last partner sync
 * start, so the sync finishes shortly before the reminder fires. scheduleWeatherSync and
 * scheduleWeatherRetry use the same job id, so each replaces the other's pending job. The retry
 * counter is kept both in an AppPreferences field and in its SharedPreferences, and each write
 * updates both. saveDayWeather writes its records through weatherRefFor.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:JvmName("HydroCoachUtils")

package com.bumptech.glide

import app.reminder.AnalyticsLogger
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.zalrano.hydrocoach.R
import com.zalrano.hydrocoach.receiver.DrinkReminderReceiver
import com.zalrano.hydrocoach.receiver.ReengagementReveiver
import com.zalrano.hydrocoach.services.PartnerConnectionActualDataSyncJobService
import com.zalrano.hydrocoach.services.UpdatePeripheryService
import com.zalrano.hydrocoach.services.WeatherForecastOfTodaySyncJobService
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import dates.DateKeys
import app.intake.listeners.DelayedTask
import app.intake.listeners.IntakeCallback
import app.prefs2.AppPreferences
import reminder2.ReminderWindow
import reminder2.ReminderWindows
import util.ValueUtils
import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import kotlin.collections.builders.SetBuilder
import org.joda.time.DateTime

/**
 * Hydrocoach helpers for scheduling, billing, authentication, the realtime database and HTTP caching.
 */

@JvmField
var customTabsPackageName: String? = null

// ---------------------------------------------------------------------------
//  Drink reminder scheduling
// ---------------------------------------------------------------------------

/**
 * Schedules the drink reminder alarm at [triggerAtMillis] and a partner connection
 * data sync job shortly before it.
 *
 * @param triggerAtMillis exact expected time with [System.currentTimeMillis] references
 * @param context          application or activity context
 */
fun scheduleDrinkReminder(triggerAtMillis: Long, context: Context) {
    // Either of these two fixed trigger values means nothing is scheduled: no alarm is set and no
    // sync job is queued.
    if (triggerAtMillis == -5364666000000L || triggerAtMillis == -99L) return

    // The alarm target depends on the API level: a broadcast to DrinkReminderReceiver from O on,
    // and an UpdatePeripheryService start below O. cancelDrinkReminder builds the same
    // PendingIntent to find and cancel this alarm.
    val pendingIntent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(context, DrinkReminderReceiver::class.java).apply {
                action = "hydrocoach.action.SHOW_DRINK_NOTI"
            }
            // Request code 0 with this action identifies the alarm, and PendingIntent matching
            // ignores extras. Another alarm with the same target therefore replaces this one
            // rather than adding a second.
            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            val bundle = Bundle().apply {
                putBoolean("SHOW_DRINK_NOTIFICATION", true)
                putBoolean("SCHEDULE_DRINK_REMINDER", true)
            }
            PendingIntent.getService(
                context, 0,
                UpdatePeripheryService.createIntent(context, bundle),
                PendingIntent.FLAG_IMMUTABLE,
            )
        }

    // setWindow lets the system fire the alarm anywhere from triggerAtMillis to ten minutes after
    // it, which gives up exact timing in exchange for batching.
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
    alarmManager?.setWindow(AlarmManager.RTC_WAKEUP, triggerAtMillis, 600000L, pendingIntent)

    // The partner sync runs at least five minutes after the last one started
    val now = System.currentTimeMillis()
    // A trigger time already in the past counts as a delay of zero, so the job is placed relative
    // to now.
    val delay = maxOf(0L, triggerAtMillis - now)
    val prefs = AppPreferences.getInstance(context)
    // The cached field is filled from SharedPreferences on first use. The fixed default applies
    // when no sync start has ever been stored.
    if (prefs.partnerConnectionLastActualDataSyncStarted == null) {
        prefs.partnerConnectionLastActualDataSyncStarted =
            prefs.prefs.getLong("PartnerConnectionLastActualDataSyncStarted", -5364666000000L)
    }
    val lastSyncTime: Long = prefs.partnerConnectionLastActualDataSyncStarted
    // This measures the time between the last sync start and the moment the alarm fires, not the
    // time until now.
    val timeSinceLastSync = (now + delay) - lastSyncTime

    var adjustedDelay = delay
    if (timeSinceLastSync < 5000L * 60L) {
        // The delay is pushed to five minutes after the last sync start. For example, if the last
        // sync started one minute ago and the alarm is due now, the adjusted delay is 60000 −
        // 60000 + 300000 − 60000 = 240000 ms.
        adjustedDelay = lastSyncTime + 5000L * 60L - now
    }

    var minLatency: Long
    var latency: Long
    // For a short delay of up to three minutes, the job window covers roughly the middle third of
    // the delay. For example, 120000 ms gives a minimum latency of 39600 and a deadline of 79200.
    if (adjustedDelay <= 180000L) {
        minLatency = Math.round(adjustedDelay.toFloat() * 0.33f).toLong()
        latency = Math.round(adjustedDelay.toFloat() * 0.66f).toLong()
    } else {
        // For a longer delay, the job may run between two minutes and one minute before the target
        // time. With 240000 ms, that is a minimum of 120000 and a deadline of 180000.
        minLatency = adjustedDelay - 120000L
        latency = adjustedDelay - 60000L
    }

    // Both values are clamped to zero, because a negative adjusted delay is possible when the last
    // sync start lies in the future.
    minLatency = maxOf(0L, minLatency)
    latency = maxOf(0L, latency)

    // The network type requires a connection of any kind before the job runs.
    val jobInfo = JobInfo.Builder(12456, ComponentName(context, PartnerConnectionActualDataSyncJobService::class.java))
        .setMinimumLatency(minLatency)
        .setOverrideDeadline(latency)
        .setRequiredNetworkType(1)
        .build()

    val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
    jobScheduler?.let {
        // Cancelling the fixed job id first means repeated calls keep only one pending partner
        // sync.
        it.cancel(12456)
        it.schedule(jobInfo)
    }
}

/**
 * Cancel the existing drink notification already scheduled.
 */
fun cancelDrinkReminder(context: Context) {
    val pendingIntent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(context, DrinkReminderReceiver::class.java).apply {
                action = "hydrocoach.action.SHOW_DRINK_NOTI"
            }
            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            // Below O, the service intent is built without extras. Only the intent's identity, not
            // its extras, decides which alarm is cancelled.
            val intent = UpdatePeripheryService.createIntent(context, null)
            PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        }

    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
    alarmManager?.cancel(pendingIntent)
}

// ---------------------------------------------------------------------------
//  Weather sync scheduling
// ---------------------------------------------------------------------------

/**
 * Schedules the weather forecast sync job shortly before the start of the reminder window.
 */
fun scheduleWeatherSync(context: Context, settings: ReminderSettings?) {
    val now = System.currentTimeMillis()
    // The window is built for tomorrow's date, so the sync is aimed at the start of tomorrow's
    // reminder window.
    val window = ReminderWindows.createWindow(settings, DateTime().plusDays(1))
    val windowStart = window.getStartOrDefault()
    val delay = windowStart.millis - now

    var minLatency: Long
    var latency: Long
    // For a delay of up to ten minutes, the job window is about one third to two thirds of the
    // delay, so 300000 ms gives 99000 to 198000. A longer delay targets ten minutes to one minute
    // before the window starts: eight hours gives a window from 8 h − 10 min to 8 h − 1 min.
    if (delay <= 600000L) {
        minLatency = Math.round(0.33f * delay.toFloat()).toLong()
        latency = Math.round(delay.toFloat() * 0.66f).toLong()
    } else {
        minLatency = delay - 600000L
        latency = delay - 60000L
    }

    // If the window start has already passed, the delay is negative and both bounds become zero,
    // so the job runs as soon as constraints allow.
    minLatency = maxOf(0L, minLatency)
    latency = maxOf(0L, latency)

    val jobInfo = JobInfo.Builder(76854, ComponentName(context, WeatherForecastOfTodaySyncJobService::class.java))
        .setMinimumLatency(minLatency)
        .setOverrideDeadline(latency)
        .setRequiredNetworkType(1)
        .build()

    val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
    jobScheduler?.let {
        // Job id 76854 is shared with scheduleWeatherRetry, so this call replaces any pending
        // retry, and a retry replaces this job.
        it.cancel(76854)
        it.schedule(jobInfo)
    }
}

/**
 * Schedule a retry of the weather sync job after a failed attempt.
 * After three retries the counter is reset and no retry is scheduled.
 */
fun scheduleWeatherRetry(context: Context) {
    val prefs = AppPreferences.getInstance(context)
    if (prefs.autoWeatherSyncRetries == null) {
        prefs.autoWeatherSyncRetries = prefs.prefs.getInt("autoWeatherSyncRetries", 0)
    }
    // Traced from zero, the first three calls raise the counter to 1, 2 and 3, and each schedules
    // a retry. The fourth call sees 3, resets the counter to 0 in both places, and schedules
    // nothing.
    if (prefs.autoWeatherSyncRetries >= 3) {
        val resetPrefs = AppPreferences.getInstance(context)
        resetPrefs.autoWeatherSyncRetries = 0
        resetPrefs.prefs.edit().putInt("autoWeatherSyncRetries", 0).apply()
        return
    }

    val prefs2 = AppPreferences.getInstance(context)
    val sharedPreferences = prefs2.prefs
    if (prefs2.autoWeatherSyncRetries == null) {
        prefs2.autoWeatherSyncRetries = sharedPreferences.getInt("autoWeatherSyncRetries", 0)
    }
    // The incremented count is written to the cached field and persisted before the job is
    // scheduled.
    val nextRetry = prefs2.autoWeatherSyncRetries + 1
    prefs2.autoWeatherSyncRetries = nextRetry
    sharedPreferences.edit().putInt("autoWeatherSyncRetries", nextRetry).apply()

    // A retry runs between ten seconds and five minutes later, whenever a network connection is
    // available.
    val jobInfo = JobInfo.Builder(76854, ComponentName(context, WeatherForecastOfTodaySyncJobService::class.java))
        .setMinimumLatency(10000L)
        .setOverrideDeadline(300000L)
        .setRequiredNetworkType(1)
        .build()

    val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
    jobScheduler?.let {
        it.cancel(76854)
        it.schedule(jobInfo)
    }
}

// ---------------------------------------------------------------------------
//  Reengagement scheduling
// ---------------------------------------------------------------------------

/**
 * Schedules a reengagement notification at 5 PM, 1, 3, 7 or 14 days after installation,
 * and every further 14 days once those have passed.
 */
fun scheduleReengagement(context: Context?, source: String?) {
    val prefs = AppPreferences.getInstance(context)
    // Nothing is scheduled once the app has been launched at least once.
    if (prefs.getAppLaunchCount() > 0) return

    val acquisitionTime = System.currentTimeMillis()
    var installTime: Long? = null
    // The install time comes from the package manager. Any lookup failure, or a null context,
    // leaves it null and ends the call.
    val packageInfo: PackageInfo? = if (context != null && !TextUtils.isEmpty("com.zalrano.hydrocoach")) {
        try {
            context.packageManager.getPackageInfo("com.zalrano.hydrocoach", 0)
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }
    if (packageInfo != null) {
        installTime = packageInfo.firstInstallTime
    }
    // An install time later than the current time also ends the call without scheduling.
    if (installTime == null || installTime > acquisitionTime) return

    var message = context!!.getString(R.string.reengagement_day1)

    val cal = Calendar.getInstance()
    cal.setTimeInMillis(installTime)
    // The reference point is 5 PM local time on the install day. Seconds are cleared, but
    // milliseconds are kept from the install time.
    cal[Calendar.HOUR_OF_DAY] = 17  // 5 PM
    cal[Calendar.MINUTE] = 0
    cal[Calendar.SECOND] = 0
    val installDayAtFive = cal.getTimeInMillis()

    // The first future slot wins. For example, with an install on Monday at 9 AM and a current
    // time of Wednesday at 10 AM, Tuesday at 5 PM has passed, so Thursday at 5 PM (day 3) is
    // chosen with the day-3 text.
    var triggerTime = installDayAtFive + 24 * 3600000L
    if (triggerTime < acquisitionTime) {
        triggerTime = installDayAtFive + 3 * 24 * 3600000L
        message = context.getString(R.string.reengagement_day3)
    }
    if (triggerTime < acquisitionTime) {
        triggerTime += 4 * 24 * 3600000L
        message = context.getString(R.string.reengagement_day7)
    }
    if (triggerTime < acquisitionTime) {
        triggerTime += 7 * 24 * 3600000L
        message = context.getString(R.string.reengagement_day14)
    }
    // Past day 14, the slot advances in 14-day steps and keeps the day-14 text. Twenty days after
    // install, the trigger lands on day 28.
    while (triggerTime < acquisitionTime) {
        triggerTime += 14 * 24 * 3600000L
    }

    // The day number is the count of whole days between the start of the trigger day and the start
    // of the install day, for example 3 or 28.
    val dayNumber = ((ValueUtils.startOfDay(triggerTime) - ValueUtils.startOfDay(installTime)) / 86400000L).toInt()

    val intent = Intent(context, ReengagementReveiver::class.java).apply {
        action = "hydrocoach.action.REENGAGE"
        putExtra("reengagement_noti_text", message)
        putExtra("reengagement_noti_days", dayNumber)
        putExtra("reengagement_noti_source", source)
    }

    // FLAG_UPDATE_CURRENT with request code 0 replaces the text, day and source extras of an
    // earlier reengagement alarm. AlarmManager.set may be deferred by the system.
    val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
    alarmManager?.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent)
}

// ---------------------------------------------------------------------------
//  Daily weather record sync
// ---------------------------------------------------------------------------

/**
 * Saves today's weather record. When the next reminder window is set, tomorrow's
 * record is stored as well through a listener on its reference.
 *
 * @param reminder reminder state of the day
 * @param today    today's weather reading
 * @param tomorrow tomorrow's weather reading, may be absent
 */
fun saveDayWeather(reminder: ReminderWindow?, today: WeatherData?, tomorrow: WeatherData?) {
    if (tomorrow == null) {
        // No record for tomorrow: store today's under the placeholder date
        val placeholderDay = DateTime(-5364666000000L).withTimeAtStartOfDay()
        // A null today value throws here, because the non-null assertion fails.
        weatherRefFor(placeholderDay).setValue(today!!.withDay(placeholderDay))
        return
    }

    // When tomorrow's reading is present, reminder must be non-null.
    val hasNextWindow = reminder!!.window != null
    val startTime = reminder.startOfToday
    if (hasNextWindow) {
        // Register weather listener for tomorrow
        val tomorrowKey = startTime.plusDays(1)
        // This copies tomorrow's reading with its day set to the day after today's start.
        val tomorrowWeather = WeatherData(tomorrowKey, tomorrow.celsius, tomorrow.humidity, tomorrow.iconName,
            tomorrow.placeName, tomorrow.latitude, tomorrow.longitude, tomorrow.isAuto, tomorrow.newAutoWeatherShownToUser)

        val scheduledHandler = Timer()
        val weatherRef = weatherRefFor(tomorrowKey)

        // The listener, and the optional DelayedTask scheduled 500 ms later, share the Timer, the
        // reference and the copied reading.
        val firstListener = IntakeCallback(tomorrowWeather, weatherRef, scheduledHandler, 6)
        if (AnalyticsLogger.useTimers()) {
            val analyticsListener = DelayedTask(scheduledHandler, weatherRef, firstListener, tomorrowWeather, 4)
            scheduledHandler.schedule(analyticsListener, 500L)
        }
        // The listener is attached before today's record is written below.
        weatherRef.addValueEventListener(firstListener)
    }

    // Save today's record
    weatherRefFor(startTime).setValue(today)
}

/**
 * Reference to the signed-in user's weather record (`wtr`) for the given day.
 */
fun weatherRefFor(day: DateTime): DatabaseReference {
    val rootRef = UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser())
    // Records are keyed under the signed-in user's node as wtr, then the day key that
    // DateKeys.dayKey produces for the given date.
    return rootRef.child("wtr").child(DateKeys.dayKey(day))
}

// ---------------------------------------------------------------------------
//  Misc utilities
// ---------------------------------------------------------------------------

/**
 * Returns the app version string, prefixed with [prefix] when it is not empty.
 */
fun versionName(prefix: String?): String {
    // A null or empty prefix returns the bare version. A prefix of "v" returns "v5.0.25".
    return if (TextUtils.isEmpty(prefix)) {
        "5.0.25"
    } else {
        prefix + "5.0.25"
    }
}

/**
 * Reports whether a package with the pro name is installed. It returns false for a null context
 * and when the lookup throws, including when the package is not found.
 */
fun isProVersionInstalled(context: Context?): Boolean {
    val packageInfo: PackageInfo? = if (context != null && !TextUtils.isEmpty("com.zalrano.hydrocoach.pro")) {
        try {
            context.packageManager.getPackageInfo("com.zalrano.hydrocoach.pro", 0)
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }
    return packageInfo != null
}
