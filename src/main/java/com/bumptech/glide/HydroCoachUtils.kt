@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:JvmName("d_2")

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
import androidx.lifecycle.E_2
import billing.BillingResponses
import billing.BillingResult
import com.zalrano.hydrocoach.R
import com.zalrano.hydrocoach.receiver.DrinkReminderReceiver
import com.zalrano.hydrocoach.receiver.ReengagementReveiver
import com.zalrano.hydrocoach.services.PartnerConnectionActualDataSyncJobService
import com.zalrano.hydrocoach.services.UpdatePeripheryService
import com.zalrano.hydrocoach.services.WeatherForecastOfTodaySyncJobService
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData
import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.play_billing.zze
import com.google.common.util.concurrent.v_2
import com.google.firebase.auth.FirebaseAuth
import core.ChildPath
import core.CompoundWrite
import core.ResolveVisitor
import core.WriteTree
import core.WriteTreeRef
import com.google.firebase.database.DatabaseReference
import dates.DateKeys
import executors.TaskExecutor
import app.handlers.ProfileStore
import app.delegates.MultiDelegate
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.encoding.Encoder
import app.intake.listeners.DelayedTask
import app.intake.listeners.IntakeCallback
import app.util4.CommonUtils
import app.prefs2.AppPreferences
import reminders.ReminderDay
import reminder2.ReminderWindows
import results.AlertDialogBuilder
import sizing.Capacities
import snapshot.AppConstants
import snapshot.ChildKey
import snapshot.DailyTargetWeatherEntry
import snapshot.IntNode
import snapshot.LeafNode
import snapshot.ParentNode
import snapshot.PurchaseEntity
import snapshot.RawValue
import util.ValueUtils
import tracing.TracedRunnable
import utilities.Assertions
import utilities.ServerTimestamp
import volley.CacheEntry
import volley.NetworkResponse
import volley.VolleyLog
import work.WorkTracer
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
var cachedText: String? = null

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
@JvmName("u")
fun scheduleDrinkReminder(triggerAtMillis: Long, context: Context) {
    // For either of these two values the function returns before touching the alarm or the sync
    // job, so any earlier alarm stays scheduled.
    if (triggerAtMillis == -5364666000000L || triggerAtMillis == -99L) return

    val pendingIntent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // cancelDrinkReminder builds the same receiver, action and request code 0 on this
            // branch. Both must stay in step for AlarmManager.cancel to match the alarm.
            val intent = Intent(context, DrinkReminderReceiver::class.java).apply {
                action = "hydrocoach.action.SHOW_DRINK_NOTI"
            }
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

    // setWindow lets the system deliver the alarm anywhere in the 10 minutes (600000 ms) after
    // triggerAtMillis.
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
    alarmManager?.setWindow(AlarmManager.RTC_WAKEUP, triggerAtMillis, 600000L, pendingIntent)

    // The partner sync runs at least five minutes after the last one started
    val now = System.currentTimeMillis()
    val delay = maxOf(0L, triggerAtMillis - now)
    val prefs = AppPreferences.getInstance(context)
    // The field is filled from SharedPreferences once. The negative default makes
    // timeSinceLastSync far exceed five minutes, so a first sync is never pushed back.
    if (prefs.partnerConnectionLastActualDataSyncStarted == null) {
        prefs.partnerConnectionLastActualDataSyncStarted =
            prefs.prefs.getLong("PartnerConnectionLastActualDataSyncStarted", -5364666000000L)
    }
    val lastSyncTime: Long = prefs.partnerConnectionLastActualDataSyncStarted
    // Measured from the moment the sync would run (now plus delay), not from now.
    val timeSinceLastSync = (now + delay) - lastSyncTime

    var adjustedDelay = delay
    if (timeSinceLastSync < 5000L * 60L) {
        // Pushes the sync to five minutes (300000 ms) after the last start. Example: last start
        // one minute ago and reminder in two minutes gives 3 min, which is under 5 min, so
        // adjustedDelay becomes 240000. The result is always larger than delay.
        adjustedDelay = lastSyncTime + 5000L * 60L - now
    }

    var minLatency: Long
    var latency: Long
    // Short delays run the job between one third and two thirds of the wait: 120000 ms gives 39600
    // and 79200. Longer delays run it between two minutes and one minute before the reminder:
    // 600000 ms gives 480000 and 540000.
    if (adjustedDelay <= 180000L) {
        minLatency = Math.round(adjustedDelay.toFloat() * 0.33f).toLong()
        latency = Math.round(adjustedDelay.toFloat() * 0.66f).toLong()
    } else {
        minLatency = adjustedDelay - 120000L
        latency = adjustedDelay - 60000L
    }

    minLatency = maxOf(0L, minLatency)
    latency = maxOf(0L, latency)

    // Runs only with a network connection of any kind (type 1 is JobInfo.NETWORK_TYPE_ANY).
    val jobInfo = JobInfo.Builder(12456, ComponentName(context, PartnerConnectionActualDataSyncJobService::class.java))
        .setMinimumLatency(minLatency)
        .setOverrideDeadline(latency)
        .setRequiredNetworkType(1)
        .build()

    val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
    jobScheduler?.let {
        // Job ids are unique per app, so only one partner sync is pending. Cancelling first drops
        // the sync planned for an earlier reminder.
        it.cancel(12456)
        it.schedule(jobInfo)
    }
}

/**
 * Cancel the existing drink notification already scheduled.
 */
@JvmName("z")
fun cancelDrinkReminder(context: Context) {
    val pendingIntent =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val intent = Intent(context, DrinkReminderReceiver::class.java).apply {
                action = "hydrocoach.action.SHOW_DRINK_NOTI"
            }
            PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        } else {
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
@JvmName("w")
fun scheduleWeatherSync(context: Context, settings: ReminderSettings?) {
    val now = System.currentTimeMillis()
    val window = ReminderWindows.createWindow(settings, DateTime().plusDays(1))
    val windowStart = window.getStartOrDefault()
    // delay is negative once the window start has passed. The clamps below then set both latencies
    // to 0, so the job runs as soon as a network is available.
    val delay = windowStart.millis - now

    var minLatency: Long
    var latency: Long
    // Within ten minutes of the window start the job runs between one third and two thirds of the
    // wait. Further out it runs between ten minutes and one minute before the start. Example:
    // 3600000 ms gives 3000000 and 3540000.
    if (delay <= 600000L) {
        minLatency = Math.round(0.33f * delay.toFloat()).toLong()
        latency = Math.round(delay.toFloat() * 0.66f).toLong()
    } else {
        minLatency = delay - 600000L
        latency = delay - 60000L
    }

    minLatency = maxOf(0L, minLatency)
    latency = maxOf(0L, latency)

    // Shares job id 76854 with scheduleWeatherRetry, so a retry and a planned sync replace each
    // other.
    val jobInfo = JobInfo.Builder(76854, ComponentName(context, WeatherForecastOfTodaySyncJobService::class.java))
        .setMinimumLatency(minLatency)
        .setOverrideDeadline(latency)
        .setRequiredNetworkType(1)
        .build()

    val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
    jobScheduler?.let {
        it.cancel(76854)
        it.schedule(jobInfo)
    }
}

/**
 * Schedule a retry of the weather sync job after a failed attempt.
 * After three retries the counter is reset and no retry is scheduled.
 */
@JvmName("p")
fun scheduleWeatherRetry(context: Context) {
    val prefs = AppPreferences.getInstance(context)
    if (prefs.autoWeatherSyncRetries == null) {
        prefs.autoWeatherSyncRetries = prefs.prefs.getInt("autoWeatherSyncRetries", 0)
    }
    // Calls one to three each schedule a retry and raise the counter. The fourth call resets the
    // counter to 0 without scheduling, so the next failure starts a new series.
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
    val nextRetry = prefs2.autoWeatherSyncRetries + 1
    // The in-memory field and SharedPreferences are written together so both hold the same count.
    prefs2.autoWeatherSyncRetries = nextRetry
    sharedPreferences.edit().putInt("autoWeatherSyncRetries", nextRetry).apply()

    // A retry may start after 10 seconds and must start within 5 minutes.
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
@JvmName("v")
fun scheduleReengagement(context: Context?, source: String?) {
    val prefs = AppPreferences.getInstance(context)
    // Only users with an activity count of 0 get a reengagement alarm.
    if (prefs.getAppLaunchCount() > 0) return

    val acquisitionTime = System.currentTimeMillis()
    var installTime: Long? = null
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
    // A failed package lookup, or an install time later than the current clock, schedules nothing.
    if (installTime == null || installTime > acquisitionTime) return

    // context is non-null here: installTime is set only when the package lookup ran, and the
    // lookup requires a context.
    var message = context!!.getString(R.string.reengagement_day1)

    val cal = Calendar.getInstance()
    cal.setTimeInMillis(installTime)
    // 5 PM in the device's default time zone on the install day.
    cal[Calendar.HOUR_OF_DAY] = 17  // 5 PM
    cal[Calendar.MINUTE] = 0
    cal[Calendar.SECOND] = 0
    val installDayAtFive = cal.getTimeInMillis()

    // Offsets add up: day 1, day 3, then 3+4 = 7, then 7+7 = 14, then 28, 42 and so on. Example:
    // installed Monday 10:00 and run Thursday 12:00, day 1 (Tuesday 17:00) has passed, so day 3
    // (Thursday 17:00) is chosen with the day-3 text.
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
    // Past day 14 the day-14 text is kept and only the time moves in 14-day steps.
    while (triggerTime < acquisitionTime) {
        triggerTime += 14 * 24 * 3600000L
    }

    // Counts calendar days from the install day to the trigger day, so the hour of installation
    // does not change it. In the example above it is 3.
    val dayNumber = ((ValueUtils.startOfDay(triggerTime) - ValueUtils.startOfDay(installTime)) / 86400000L).toInt()

    val intent = Intent(context, ReengagementReveiver::class.java).apply {
        action = "hydrocoach.action.REENGAGE"
        putExtra("reengagement_noti_text", message)
        putExtra("reengagement_noti_days", dayNumber)
        putExtra("reengagement_noti_source", source)
    }

    val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
    // AlarmManager.set replaces an alarm with an equal PendingIntent, so only one reengagement
    // alarm is pending at a time.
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
@JvmName("t")
fun syncDailyRecord(reminder: ReminderDay?, today: WeatherData?, tomorrow: WeatherData?) {
    // Without tomorrow, today must be non-null; with tomorrow, reminder must be non-null.
    // Otherwise the !! operators throw NullPointerException.
    if (tomorrow == null) {
        // No record for tomorrow: store today's under the placeholder date
        val placeholderDay = DateTime(-5364666000000L).withTimeAtStartOfDay()
        weatherRefFor(placeholderDay).setValue(today!!.withDay(placeholderDay))
        return
    }

    val hasNextWindow = reminder!!.nextWindow.isSet()
    val startTime = reminder.day
    if (hasNextWindow) {
        // Register weather listener for tomorrow
        val tomorrowKey = startTime.plusDays(1)
        val tomorrowWeather = WeatherData(tomorrowKey, tomorrow)

        val scheduledHandler = Timer()
        val weatherRef = weatherRefFor(tomorrowKey)

        val firstListener = IntakeCallback(scheduledHandler, weatherRef, tomorrowWeather, 6)
        if (AnalyticsLogger.useTimers()) {
            val analyticsListener = DelayedTask(scheduledHandler, weatherRef, firstListener, tomorrowWeather, 4)
            // The delayed task runs 500 ms after scheduling, and only when analytics logging is
            // enabled.
            scheduledHandler.schedule(analyticsListener, 500L)
        }
        weatherRef.addValueEventListener(firstListener)
    }

    // Save today's record
    weatherRefFor(startTime).setValue(today)
}

/**
 * Reference to the signed-in user's weather record (`wtr`) for the given day.
 */
@JvmName("A")
fun weatherRefFor(day: DateTime): DatabaseReference {
    // Each day is a separate child under "wtr", keyed by DateKeys.toKey.
    val rootRef = FirebaseRefs.rootFor(FirebaseAuth.getInstance().getCurrentUser())
    return rootRef.child("wtr").child(DateKeys.dayKey(day))
}

// ---------------------------------------------------------------------------
//  Misc utilities
// ---------------------------------------------------------------------------

/**
 * Returns the app version string, prefixed with [prefix] when it is not empty.
 */
@JvmName("h")
fun buildUserAgent(prefix: String?): String {
    // The prefix is joined without a separator: "App/" gives "App/5.0.25", and a null or empty
    // prefix gives "5.0.25".
    return if (TextUtils.isEmpty(prefix)) {
        "5.0.25"
    } else {
        prefix + "5.0.25"
    }
}

/**
 * A null context or any lookup exception, including a missing package, gives false.
 */
@JvmName("i")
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

fun singletonSet(element: Any?): Set<Any?> = Collections.singleton(element)

fun singletonSet(vararg elements: Any?): Set<Any?> {
    return when (elements.size) {
        0 -> emptySet()
        // With one Any? argument this resolves to the non-vararg overload, so it does not recurse.
        1 -> singletonSet(elements[0])
        else -> {
            // Keeps first-seen order and collapses duplicates, so (1, 1, 2) gives a two-element
            // set.
            val set = LinkedHashSet<Any?>(Capacities.capacityFor(elements.size))
            for (e in elements) set.add(e)
            set
        }
    }
}

fun estimateNodeSize(node: LeafNode): Long {
    val ownSize = when (node) {
        is AppConstants, is PurchaseEntity -> 8L
        is IntNode -> 4L
        is DailyTargetWeatherEntry -> node.stringValue.length + 2L
        else -> throw IllegalArgumentException("Unknown leaf node type: " + node.javaClass)
    }

    if (node.priorityNode.isEmpty()) {
        return ownSize
    }

    // A priority adds its own estimate plus 24. An IntNode with an IntNode priority counts 4 + 4 +
    // 24 = 32. The priority must itself be a LeafNode or the cast throws.
    return estimateNodeSize(node.priorityNode as LeafNode) + (ownSize + 24L)
}

fun estimateTreeSize(node: RawValue): Long {
    if (node.isEmpty()) {
        // An empty node still counts 4.
        return 4L
    }
    if (node.isLeaf()) {
        return estimateNodeSize(node as LeafNode)
    }
    Assertions.hardAssert("Unexpected node type: " + node.javaClass, node is ParentNode)
    // A parent counts 1, plus each key's length plus 4 and the child's size. It adds 12 and the
    // priority's size when it has a priority. Example: one child "ab" holding an IntNode gives 1 +
    // 2 + 4 + 4 = 11.
    var size = 1L
    for (entry in node) {
        size += entry.key.value.length + 4L
        size += estimateTreeSize(entry.value)
    }

    return if (!node.priority().isEmpty()) {
        estimateNodeSize(node.priority() as LeafNode) + (size + 12L)
    } else {
        size
    }
}

fun timestampMap(kind: ServerTimestamp): HashMap<String?, Any?> {
    val value = HashMap<String?, Any?>()
    // resolveServerValue looks this entry up under the same "timestamp" key.
    value["timestamp"] = kind.timestampValue()
    return value
}

fun traceAsync(
    tracer: WorkTracer,
    tag: String,
    executor: TaskExecutor,
    operation: () -> Any?,
): WorkTracer {
    val resultHolder = E_2(0)
    android.support.v4.media.session.a_2.Q(TracedRunnable(executor, tracer, tag, operation, resultHolder))
    return WorkTracer()
}

fun countLeaves(node: RawValue): Int {
    if (node.isEmpty()) {
        // Empty nodes count 0, so only non-empty leaves are counted, at any depth.
        return 0
    }
    if (node.isLeaf()) {
        return 1
    }
    Assertions.hardAssert("Unexpected node type: " + node.javaClass, node is ParentNode)
    var total = 0
    for (entry in node) {
        total += countLeaves(entry.value)
    }
    return total
}

/**
 * Two nulls are equal; null against a non-null value is not.
 */
fun equalsNullSafe(a: Any?, b: Any?): Boolean = a === b || (a != null && a == b)

@Throws(IOException::class)
fun appendValue(builder: StringBuilder, value: Any?, transform: ((Any?) -> CharSequence?)?) {
    // A transform overrides the type-based formatting below.
    if (transform != null) {
        builder.append(transform(value))
        return
    }
    when (value) {
        // A null value appends the text "null", as StringBuilder does for a null CharSequence. A
        // Char is appended as a character, not as its code.
        null, is CharSequence -> builder.append(value as CharSequence?)
        is Char -> builder.append(value)
        else -> builder.append(value.toString())
    }
}

fun encodeWithSerializer(encoder: Encoder, serializer: SerializationStrategy<Any?>, value: Any?) {
    // A nullable descriptor lets the serializer write null itself. Otherwise null goes through
    // encodeNull, so the serializer never receives it.
    if (serializer.descriptor.isNullable) {
        encoder.encodeSerializableValue(serializer, value)
        return
    }

    if (value == null) {
        encoder.encodeNull()
    } else {
        encoder.encodeSerializableValue(serializer, value)
    }
}

fun buildSetIfNonEmpty(builder: SetBuilder<Any?>): Set<Any?> {
    val backing = builder.a
    backing.b()
    return if (backing.y > 0) {
        builder
    } else {
        SetBuilder.b
    }
}

// ---------------------------------------------------------------------------
//  Server value resolution
// ---------------------------------------------------------------------------

fun resolveServerValue(value: Any?, source: v_2, serverValues: HashMap<String?, Any?>): Any? {
    if (value !is Map<*, *>) {
        return value
    }

    if (!value.containsKey(".sv")) {
        return value
    }

    var resolved: Any? = null
    when (val untyped = value[".sv"]) {
        is String -> {
            // Only the key "timestamp" is resolved, and only when serverValues holds it.
            if ("timestamp" == untyped && serverValues.containsKey(untyped)) {
                resolved = serverValues[untyped]
            }
        }
        is Map<*, *> -> {
            if (untyped.containsKey("increment")) {
                val delta = untyped["increment"]
                if (delta is Number) {
                    // When the stored node is not a numeric leaf, the delta itself becomes the new
                    // value.
                    resolved = delta
                    val originalNode = source.s()
                    if (originalNode.isLeaf() && originalNode.value is Number) {
                        val original = originalNode.value as Number
                        // A Double or Float on either side makes the sum a double. Otherwise both
                        // are added as longs, so an Int delta of 2 on a stored 40 gives the Long
                        // 42.
                        resolved = if (resolved is Double || resolved is Float || original is Double || original is Float) {
                            original.toDouble() + delta.toDouble()
                        } else {
                            val originalLong = original.toLong()
                            val longResult = originalLong + delta.toLong()
                            // Fall back to a double sum when the long addition overflows
                            if ((originalLong xor longResult) and (delta.toLong() xor longResult) >= 0L) {
                                longResult
                            } else {
                                original.toDouble() + delta.toDouble()
                            }
                        }
                    }
                }
            }
        }
    }

    // An unrecognized ".sv" form, a missing "timestamp" entry in serverValues or a non-numeric
    // increment leaves the original map unchanged.
    return resolved ?: value
}

fun resolveNode(node: RawValue, source: v_2, serverValues: HashMap<String?, Any?>): RawValue {
    val priorityValue = node.priority().value
    // The priority is resolved against the ".priority" child of source, separately from the value.
    val resolvedPriority = resolveServerValue(
        priorityValue,
        source.g(ChildKey.fromString(".priority")),
        serverValues,
    )

    if (node.isLeaf()) {
        val resolvedValue = resolveServerValue(node.value, source, serverValues)
        // An unchanged leaf is returned as the same instance.
        return if (resolvedValue == node.value && resolvedPriority == priorityValue) {
            node
        } else {
            CommonUtils.parseSnapshotNode(resolvedValue, ProfileStore.withPriority(null, resolvedPriority))
        }
    }

    if (node.isEmpty()) {
        return node
    }

    val parent = node as ParentNode
    val resolved = MultiDelegate(16)
    resolved.target = parent
    parent.traverse(ResolveVisitor(source, serverValues, resolved), false)

    // The priority is replaced only when resolution changed it.
    return if ((resolved.target as RawValue).priority() != resolvedPriority) {
        (resolved.target as RawValue).updatePriority(ProfileStore.withPriority(null, resolvedPriority))
    } else {
        (resolved.target as RawValue)
    }
}

fun resolveChildren(node: CompoundWrite, source: WriteTree, childPath: ChildPath, serverValues: HashMap<String?, Any?>): CompoundWrite {
    var resolved = CompoundWrite.EMPTY
    for (child in node.writes as Iterable<Map.Entry<*, *>>) {
        val path = child.key as ChildPath
        // Each write is resolved against source at childPath joined with the write's own path. An
        // empty write set yields CompoundWrite.EMPTY.
        resolved = resolved.addChild(
            path,
            resolveNode(child.value as RawValue, WriteTreeRef(source, childPath.child(path)), serverValues),
        )
    }

    return resolved
}

// ---------------------------------------------------------------------------
//  Billing and authentication results
// ---------------------------------------------------------------------------

/**
 * Checks the purchases bundle returned by the billing service for [methodName].
 */
fun checkPurchasesBundle(bundle: Bundle?, methodName: String): AlertDialogBuilder {
    val malformedBundle = BillingResponses.MALFORMED_BUNDLE
    // Checks run in order and the first failure decides the result. Only a zero response code with
    // all three lists present and non-null yields BillingResponses.OK.
    if (bundle == null) {
        zze.zzl("BillingClient", methodName + " got null owned items list")
        return AlertDialogBuilder(54, 9, malformedBundle)
    }
    val responseCode = zze.zzb(bundle, "BillingClient")
    val debugMessage = zze.zzh(bundle, "BillingClient")
    val resultBuilder = BillingResult.newBuilder()
    resultBuilder.responseCode = responseCode
    resultBuilder.debugMessage = debugMessage
    val result = resultBuilder.build()
    if (responseCode != 0) {
        zze.zzl("BillingClient", methodName + " failed. Response code: " + responseCode)
        // A nonzero response code returns a result carrying that code and the bundle's debug
        // message, not MALFORMED_BUNDLE.
        return AlertDialogBuilder(23, 9, result)
    }
    if (bundle.containsKey("INAPP_PURCHASE_ITEM_LIST") && bundle.containsKey("INAPP_PURCHASE_DATA_LIST")
        && bundle.containsKey("INAPP_DATA_SIGNATURE_LIST")
    ) {
        val skus = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")
        val purchases = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST")
        val signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST")
        // containsKey can be true while the stored list is null, so each list is checked again.
        if (skus == null) {
            zze.zzl("BillingClient", "Bundle returned from " + methodName + " contains null SKUs list.")
            return AlertDialogBuilder(56, 9, malformedBundle)
        }
        if (purchases == null) {
            zze.zzl("BillingClient", "Bundle returned from " + methodName + " contains null purchases list.")
            return AlertDialogBuilder(57, 9, malformedBundle)
        }
        if (signatures == null) {
            zze.zzl("BillingClient", "Bundle returned from " + methodName + " contains null signatures list.")
            return AlertDialogBuilder(58, 9, malformedBundle)
        }
        return AlertDialogBuilder(1, 9, BillingResponses.OK)
    }
    zze.zzl("BillingClient", "Bundle returned from " + methodName + " doesn't contain required fields.")
    return AlertDialogBuilder(55, 9, malformedBundle)
}

/**
 * Builds a [Status] from an error message of the form `CODE: message`.
 */
fun statusFromErrorMessage(message: String?): Status {
    if (TextUtils.isEmpty(message)) {
        // Null or empty input gives status 17499 with no message.
        return Status(17499, null, null, null)
    }
    // Splits at the first colon only: "INVALID_EMAIL: bad : x" gives the code "INVALID_EMAIL" and
    // the message "bad : x". Without a colon the message is null.
    val parts = message!!.split(":", limit = 2).toTypedArray()
    parts[0] = parts[0].trim { it <= ' ' }
    if (parts.size > 1) {
        parts[1] = parts[1].trim { it <= ' ' }
    }
    val list = parts.asList()
    if (list.size > 1) {
        return statusFromErrorCode(list[0], list[1])
    }
    return statusFromErrorCode(list[0], null)
}

fun statusFromErrorCode(code: String, message: String?): Status {
    val statusCode = when (code) {
        "USER_CANCELLED" -> 18001
        "INVALID_RECIPIENT_EMAIL" -> 17033
        "WEB_CONTEXT_ALREADY_PRESENTED" -> 17057
        "INTERNAL_SUCCESS_SIGN_OUT" -> 17091
        "INVALID_IDP_RESPONSE", "INVALID_LOGIN_CREDENTIALS", "INVALID_PENDING_TOKEN" -> 17004
        "DYNAMIC_LINK_NOT_ACTIVATED" -> 17068
        "QUOTA_EXCEEDED" -> 17052
        "WEB_NETWORK_REQUEST_FAILED" -> 17061
        "INVALID_RECAPTCHA_VERSION" -> 17206
        "RECAPTCHA_NOT_ENABLED" -> 17200
        "EXPIRED_OOB_CODE" -> 17029
        "UNAUTHORIZED_DOMAIN" -> 17038
        "INVALID_OOB_CODE" -> 17030
        "MISSING_EMAIL" -> 17034
        "INVALID_CODE" -> 17044
        "INVALID_HOSTING_LINK_DOMAIN" -> 17214
        "TOKEN_EXPIRED" -> 17021
        "INVALID_TENANT_ID" -> 17079
        "ALTERNATE_CLIENT_IDENTIFIER_REQUIRED" -> 18002
        "INVALID_SESSION_INFO" -> 17046
        "SECOND_FACTOR_EXISTS" -> 17087
        "INVALID_EMAIL", "INVALID_IDENTIFIER" -> 17008
        "ADMIN_ONLY_OPERATION" -> 17085
        "MISSING_OR_INVALID_NONCE" -> 17094
        "INVALID_CERT_HASH" -> 17064
        "NO_SUCH_PROVIDER" -> 17016
        "MFA_ENROLLMENT_NOT_FOUND" -> 17084
        "MISSING_PASSWORD" -> 17035
        "CREDENTIAL_TOO_OLD_LOGIN_AGAIN" -> 17014
        "TIMEOUT", "<<Network Error>>" -> 17020
        "INVALID_REQ_TYPE" -> 17207
        "INVALID_RECAPTCHA_ACTION" -> 17203
        "OPERATION_NOT_ALLOWED", "PASSWORD_LOGIN_DISABLED" -> 17006
        "WEB_INTERNAL_ERROR" -> 17062
        "SECOND_FACTOR_LIMIT_EXCEEDED" -> 17088
        "MISSING_MFA_ENROLLMENT_ID" -> 17082
        "USER_NOT_FOUND", "EMAIL_NOT_FOUND" -> 17011
        "CAPTCHA_CHECK_FAILED" -> 17056
        "WEAK_PASSWORD" -> 17026
        "UNSUPPORTED_FIRST_FACTOR" -> 17089
        "INVALID_SENDER" -> 17032
        "MISSING_PHONE_NUMBER" -> 17041
        "INVALID_DYNAMIC_LINK_DOMAIN" -> 17074
        "MISSING_MFA_PENDING_CREDENTIAL" -> 17081
        "UNSUPPORTED_PASSTHROUGH_OPERATION" -> 17095
        "EMAIL_EXISTS" -> 17007
        "INVALID_ID_TOKEN" -> 17017
        "WEB_STORAGE_UNSUPPORTED" -> 17065
        "MISSING_CLIENT_TYPE" -> 17204
        "MISSING_RECAPTCHA_VERSION" -> 17205
        "UNVERIFIED_EMAIL" -> 17086
        "REJECTED_CREDENTIAL" -> 17075
        "INVALID_MFA_PENDING_CREDENTIAL" -> 17083
        "INVALID_VERIFICATION_PROOF" -> 17049
        "INVALID_PROVIDER_ID" -> 17071
        "CREDENTIAL_MISMATCH" -> 17002
        "WEB_CONTEXT_CANCELED" -> 17058
        "REQUIRES_SECOND_FACTOR_AUTH" -> 17078
        "MISSING_CLIENT_IDENTIFIER" -> 17093
        "INVALID_MESSAGE_PAYLOAD" -> 17031
        "RESET_PASSWORD_EXCEED_LIMIT", "TOO_MANY_ATTEMPTS_TRY_LATER" -> 17010
        "INVALID_CUSTOM_TOKEN" -> 17000
        "INVALID_PASSWORD" -> 17009
        "INVALID_RECAPTCHA_TOKEN" -> 17202
        "SESSION_EXPIRED" -> 17051
        "MISSING_CODE" -> 17043
        "FEDERATED_USER_ID_ALREADY_LINKED" -> 17025
        "MISSING_RECAPTCHA_TOKEN" -> 17201
        "USER_DISABLED" -> 17005
        "INVALID_PHONE_NUMBER" -> 17042
        "INVALID_APP_CREDENTIAL" -> 17028
        "MISSING_CONTINUE_URI" -> 17040
        "MISSING_SESSION_INFO" -> 17045
        "EMAIL_CHANGE_NEEDS_VERIFICATION" -> 17090
        "UNSUPPORTED_TENANT_OPERATION" -> 17073
        else -> 17499
    }
    // An unmatched code keeps the code in the message, so "FOO: bar" becomes "FOO:bar". A matched
    // code keeps only the message, which may be null.
    if (statusCode == 17499) {
        if (message != null) {
            return Status(statusCode, code + ":" + message, null, null)
        }
        return Status(statusCode, code, null, null)
    }
    return Status(statusCode, message, null, null)
}

// ---------------------------------------------------------------------------
//  HTTP helpers
// ---------------------------------------------------------------------------

/**
 * Builds a cache entry from the caching headers of [response], or null when it must not be cached.
 */
fun parseCacheHeaders(response: NetworkResponse): CacheEntry? {
    val now = System.currentTimeMillis()
    val headers = response.headers ?: return null

    val dateHeader = headers["Date"] as String?
    val serverDate = if (dateHeader != null) parseDateAsEpoch(dateHeader) else 0L

    val cacheControl = headers["Cache-Control"] as String?
    var hasCacheControl = false
    var mustRevalidate = false
    var maxAge = 0L
    var staleWhileRevalidate = 0L
    if (cacheControl != null) {
        for (token in cacheControl.split(",").dropLastWhile { it.isEmpty() }) {
            val directive = token.trim { it <= ' ' }
            if (directive == "no-cache" || directive == "no-store") {
                // no-cache or no-store anywhere in the header rejects the whole response, even
                // when a max-age came first.
                return null
            }
            if (directive.startsWith("max-age=")) {
                try {
                    // Offset 8 is the length of "max-age=" and 23 is the length of
                    // "stale-while-revalidate="; change them with the prefixes. A malformed number
                    // leaves the value at 0.
                    maxAge = java.lang.Long.parseLong(directive.substring(8))
                } catch (e: Exception) {
                    // malformed value is ignored
                }
            } else if (directive.startsWith("stale-while-revalidate=")) {
                try {
                    staleWhileRevalidate = java.lang.Long.parseLong(directive.substring(23))
                } catch (e: Exception) {
                    // malformed value is ignored
                }
            } else if (directive == "must-revalidate" || directive == "proxy-revalidate") {
                mustRevalidate = true
            }
        }
        // Any Cache-Control header, even one without max-age, takes precedence over Expires.
        // maxAge then stays 0 and the entry is soft-expired at once.
        hasCacheControl = true
    }

    val expiresHeader = headers["Expires"] as String?
    val serverExpires = if (expiresHeader != null) parseDateAsEpoch(expiresHeader) else 0L
    val lastModifiedHeader = headers["Last-Modified"] as String?
    val lastModified = if (lastModifiedHeader != null) parseDateAsEpoch(lastModifiedHeader) else 0L
    val etag = headers["ETag"] as String?

    val softExpire: Long
    val finalExpire: Long
    if (hasCacheControl) {
        softExpire = maxAge * 1000L + now
        // Example: "max-age=60, stale-while-revalidate=30" gives softTtl now + 60000 and ttl now +
        // 90000. must-revalidate makes ttl equal to softTtl.
        finalExpire = if (mustRevalidate) softExpire else staleWhileRevalidate * 1000L + softExpire
    } else {
        // Expires is applied as an offset from the server's Date to the local clock, so clock skew
        // does not count. Date 12:00:00 and Expires 12:05:00 give now + 300000. A missing Date, or
        // an Expires before it, gives 0, an entry already expired.
        softExpire = if (serverDate > 0L && serverExpires >= serverDate) {
            serverExpires - serverDate + now
        } else {
            0L
        }
        finalExpire = softExpire
    }

    val entry = CacheEntry()
    entry.data = response.data
    entry.etag = etag
    entry.softTtl = softExpire
    entry.ttl = finalExpire
    entry.serverDate = serverDate
    entry.lastModified = lastModified
    entry.responseHeaders = headers
    entry.allResponseHeaders = response.allHeaders
    return entry
}

/**
 * Returns the charset of the Content-Type header, or "utf-8" when none is given.
 */
fun parseCharset(headers: Map<*, *>?): String {
    if (headers != null) {
        val contentType = headers["Content-Type"] as String?
        if (contentType != null) {
            // Only parameters after the media type are checked. The name must be exactly "charset"
            // and the value is returned as written: "text/html; charset=ISO-8859-1" gives
            // "ISO-8859-1".
            val params = contentType.split(";").dropLastWhile { it.isEmpty() }
            for (i in 1 until params.size) {
                val pair = params[i].trim { it <= ' ' }.split("=").dropLastWhile { it.isEmpty() }
                if (pair.size == 2 && pair[0] == "charset") {
                    return pair[1]
                }
            }
        }
    }
    return "utf-8"
}

/**
 * Parses an RFC 1123 date header into epoch milliseconds, or 0 when it cannot be parsed.
 */
fun parseDateAsEpoch(dateStr: String): Long {
    return try {
        // A new SimpleDateFormat per call, since instances are not thread-safe and must not be
        // shared.
        val format: DateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
        format.timeZone = TimeZone.getTimeZone("GMT")
        format.parse(dateStr).time
    } catch (e: ParseException) {
        // "0" and "-1" are common Expires values that HTTP treats as already expired, so they are
        // logged at verbose level only.
        if ("0" != dateStr && "-1" != dateStr) {
            Log.e("Volley", VolleyLog.formatMessage("Unable to parse dateStr: %s, falling back to 0", dateStr), e)
        } else {
            VolleyLog.verbose("Unable to parse dateStr: %s, falling back to 0", dateStr)
        }
        0L
    }
}

/**
 * Collects the query parameters of [uri], including those of nested `link` and `continueUrl` URIs.
 */
fun extractQueryParameters(uri: Uri): HashMap<String, String> {
    val params = HashMap<String, String>()
    // Any exception ends parsing, and the parameters collected before it are still returned.
    try {
        for (name in uri.queryParameterNames) {
            // A link or continueUrl value is parsed as a URI and its parameters are merged in
            // place of the value itself. For a repeated name, the one stored last wins.
            if (!name.equals("link", ignoreCase = true) && !name.equals("continueUrl", ignoreCase = true)) {
                val value = uri.getQueryParameter(name)
                if (value != null) {
                    params[name] = value
                }
                continue
            }
            params.putAll(extractQueryParameters(Uri.parse(uri.getQueryParameter(name))))
        }
    } catch (e: Exception) {
        // parameters of a malformed URI are skipped
    }
    return params
}
