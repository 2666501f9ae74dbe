/*
 * Routes realtime-database child events and weather-sync results to the object in target, with
 * kind selecting both the behaviour and the type target is cast to. For kind 4, the record
 * callbacks turn each snapshot into an IntakeEntry keyed by its database key, keep the
 * DiaryDayFragment's drinkLogs map and running drinkTotal in step, and forward the change to its
 * current page. For kind 5, a weather result clears the DiaryFragment's pending load and refreshes
 * its page; other kinds treat target as a job service and finish the job. Otherwise, added records
 * are collected into a SyncManager's results, and onRemoved releases that manager. A target of the
 * wrong type for its kind makes the cast throw ClassCastException.
 */
package app.handlers

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DataSnapshot
import app.realtime.SnapshotListener
import app.reminder.AnalyticsLogger
import util.ValueUtils
import logging.ErrorLogger
import app.analytics.AnalyticsHelper
import app.diary.DiaryDayFragment
import app.diary.DiaryFragment
import app.bratevel.SyncManager

import android.app.job.JobParameters
import android.os.Bundle
import android.text.TextUtils

import com.zalrano.hydrocoach.services.WeatherForecastOfTodaySyncJobService
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData

import weather.WeatherResultListener

/** Shared implementation of many callbacks; [kind] selects the behaviour and [target] holds the object it works on. */
class DelegatingHolder(@JvmField var target: Any?, @JvmField val kind: Int) : SnapshotListener, WeatherResultListener {

    /**
     * Each private handler from here to onIgnoredUpdate takes its arguments and returns without
     * any effect.
     */
    private fun onIgnoredMove(snapshot: DataSnapshot?, previousKey: String?) {
    }

    private fun onIgnoredRename(snapshot: DataSnapshot?, previousKey: String?) {
    }

    private fun onCancel(snapshot: DataSnapshot?) {
    }

    private fun onComplete(snapshot: DataSnapshot?) {
    }

    private fun onPause(snapshot: DataSnapshot?) {
    }

    private fun onDone(achievementError: DatabaseError?) {
    }

    private fun onDestroyView(achievementError: DatabaseError?) {
    }

    private fun onIgnoredAdd(snapshot: DataSnapshot?) {
    }

    private fun onIgnoredChange(snapshot: DataSnapshot?) {
    }

    private fun onIgnoredRemove(snapshot: DataSnapshot?) {
    }

    private fun onIgnoredUpdate(snapshot: DataSnapshot?, previousKey: String?) {
    }

    /**
     * Kinds 4 and 11 ignore the error, while every other kind casts target to SyncManager and
     * releases it.
     */
    override fun onRemoved(action: DatabaseError?) {
        when (kind) {
            4, 11 -> {
            }
            else -> (target as SyncManager).release()
        }
    }

    /**
     * For kind 4, replaces the stored entry under the snapshot's key and corrects the total, and
     * every other kind returns at once.
     */
    override fun onSaveRecord(dataSnapshot: DataSnapshot) {
        when (kind) {
            4 -> {
                val fragment = target as DiaryDayFragment
                // The event is handled only in tablet layout or while scrollLocked is set, so in
                // any other state the map and total do not change.
                if (fragment.isTablet || fragment.scrollLocked != null) {
                    val ref = dataSnapshot.ref
                    var entry: IntakeEntry? = null
                    if (dataSnapshot.exists()) {
                        // If sanitizing the key yields null, entry stays null and the checks below
                        // skip the update.
                        val subkey = ValueUtils.sanitizeString(ref.key)
                        if (subkey != null) {
                            var value: IntakeEntry?
                            try {
                                value = dataSnapshot.getValue(IntakeEntry::class.java) as IntakeEntry?
                            } catch (e: Exception) {
                                ref.toString()
                                ErrorLogger.log(e)
                                value = null
                            }
                            if (value != null) {
                                // The entry takes the sanitized key as its id, which is the id
                                // that later checks and removals rely on.
                                entry = value.withId(subkey)
                            }
                        }
                    }
                    // Entries without an id or an amount are ignored.
                    if (entry != null && !TextUtils.isEmpty(entry.id) && entry.amount != null) {
                        val previous = fragment.drinkLogs.get(ref.key) as IntakeEntry?
                        fragment.drinkTotal -= IntakeEntry.getAmountWithFactorOrFallback(previous, AnalyticsLogger.getState().getUnitType(), 0)
                        IntakeEntry.getAmountOrFallback(previous, AnalyticsLogger.getState().getUnitType(), 0)
                        val total = fragment.drinkTotal
                        fragment.drinkTotal = IntakeEntry.getAmountWithFactorOrFallback(entry, AnalyticsLogger.getState().getUnitType(), 0) + total
                        IntakeEntry.getAmountOrFallback(entry, AnalyticsLogger.getState().getUnitType(), 0)
                        // Storing the entry lets later updates and removals find the amount it
                        // added.
                        fragment.drinkLogs.put(ref.key, entry)
                        // Only the tablet layout redraws the page, so otherwise just the map and
                        // total change.
                        if (fragment.isTablet) {
                            fragment.currentPageFragment.replaceDrink(entry, previous)
                        }
                    }
                }
            }
            else -> return
        }
    }

    /**
     * ref reports whether the sync succeeded, result decides whether a retry is scheduled, and
     * source carries the JobParameters of the background job.
     */
    override fun onWeatherSyncDone(ref: Boolean, result: Boolean, data: WeatherData?, source: Any?) {
        when (kind) {
            5 -> {
                val fragment = target as DiaryFragment
                fragment.pendingLoad = null
                val analyticsHelper: AnalyticsHelper = AnalyticsHelper.getInstance()
                if (ref) {
                    analyticsHelper.logEvent(null as Bundle?, "weather_sync_foreground_success")
                } else {
                    analyticsHelper.logEvent(null as Bundle?, "weather_sync_foreground_fail")
                }
                // The page is refreshed only while the fragment is added, has a view and the state
                // is loaded, and otherwise only the analytics event is logged.
                if (fragment.isAdded && fragment.view != null && AnalyticsLogger.isLoaded()) {
                    fragment.currentPage?.updateProfile(ref, data)
                }
            }
            else -> {
                val service = target as WeatherForecastOfTodaySyncJobService
                // This branch gets the helper through initInstance with the service's application
                // context, whereas the foreground branch uses getInstance.
                val analyticsHelper: AnalyticsHelper = AnalyticsHelper.initInstance(service.applicationContext)
                if (ref) {
                    analyticsHelper.logEvent(null as Bundle?, "weather_sync_background_success")
                } else {
                    analyticsHelper.logEvent(null as Bundle?, "weather_sync_background_fail")
                }
                // A true result schedules another weather attempt through the application context.
                if (result) {
                    com.bumptech.glide.scheduleWeatherRetry(service.applicationContext)
                }
                // The job is finished with reschedule set to false, which leaves any repeat to the
                // scheduling call above.
                service.jobFinished(source as JobParameters?, false)
            }
        }
    }

    /**
     * The previous entry is looked up under the key argument, but the new entry is stored under
     * the snapshot's own key.
     */
    override fun onUpdateRecord(dataSnapshot: DataSnapshot, key: String?) {
        when (kind) {
            4 -> {
                val fragment = target as DiaryDayFragment
                if (fragment.isTablet || fragment.scrollLocked != null) {
                    val ref = dataSnapshot.ref
                    var entry: IntakeEntry? = null
                    if (dataSnapshot.exists()) {
                        val subkey = ValueUtils.sanitizeString(ref.key)
                        if (subkey != null) {
                            var value: IntakeEntry?
                            try {
                                value = dataSnapshot.getValue(IntakeEntry::class.java) as IntakeEntry?
                            } catch (e: Exception) {
                                ref.toString()
                                ErrorLogger.log(e)
                                value = null
                            }
                            if (value != null) {
                                entry = value.withId(subkey)
                            }
                        }
                    }
                    if (entry != null && !TextUtils.isEmpty(entry.id) && entry.amount != null) {
                        val previous = fragment.drinkLogs.get(key) as IntakeEntry?
                        fragment.drinkTotal -= IntakeEntry.getAmountWithFactorOrFallback(previous, AnalyticsLogger.getState().getUnitType(), 0)
                        IntakeEntry.getAmountOrFallback(previous, AnalyticsLogger.getState().getUnitType(), 0)
                        val total = fragment.drinkTotal
                        fragment.drinkTotal = IntakeEntry.getAmountWithFactorOrFallback(entry, AnalyticsLogger.getState().getUnitType(), 0) + total
                        IntakeEntry.getAmountOrFallback(entry, AnalyticsLogger.getState().getUnitType(), 0)
                        fragment.drinkLogs.put(ref.key, entry)
                        // Unlike the save and add paths, the page is told about the edit whenever
                        // the guard above passed, in tablet layout or not.
                        fragment.currentPageFragment.editDrink(entry)
                    }
                }
            }
            else -> return
        }
    }

    /**
     * Kind 4 adds a new entry to the diary day, and other kinds append the record to the
     * SyncManager's collected results.
     */
    override fun onAddRecord(dataSnapshot: DataSnapshot) {
        when (kind) {
            4 -> {
                val fragment = target as DiaryDayFragment
                if (fragment.isTablet || fragment.scrollLocked != null) {
                    val ref = dataSnapshot.ref
                    var entry: IntakeEntry? = null
                    if (dataSnapshot.exists()) {
                        val subkey = ValueUtils.sanitizeString(ref.key)
                        if (subkey != null) {
                            var value: IntakeEntry?
                            try {
                                value = dataSnapshot.getValue(IntakeEntry::class.java) as IntakeEntry?
                            } catch (e: Exception) {
                                ref.toString()
                                ErrorLogger.log(e)
                                value = null
                            }
                            if (value != null) {
                                entry = value.withId(subkey)
                            }
                        }
                    }
                    // The containsKey check turns a repeated add for the same key into a no-op, so
                    // an amount is never counted twice. With 300 already stored, a second add
                    // leaves the total at 1050 and does not raise it to 1350.
                    if (entry != null && !TextUtils.isEmpty(entry.id) && entry.amount != null
                        && !fragment.drinkLogs.containsKey(ref.key)
                    ) {
                        fragment.drinkLogs.put(ref.key, entry)
                        val total = fragment.drinkTotal
                        fragment.drinkTotal = IntakeEntry.getAmountWithFactorOrFallback(entry, AnalyticsLogger.getState().getUnitType(), 0) + total
                        IntakeEntry.getAmountOrFallback(entry, AnalyticsLogger.getState().getUnitType(), 0)
                        if (fragment.isTablet) {
                            fragment.currentPageFragment.addDrink(entry)
                        }
                    }
                }
            }
            else -> {
                // This branch has no try/catch, so a snapshot that cannot be deserialized ends the
                // callback with an exception.
                val entry = dataSnapshot.getValue(IntakeEntry::class.java) as IntakeEntry?
                if (entry != null && entry.amount != null) {
                    val ref = dataSnapshot.ref
                    // Records with an empty key are skipped, since the key becomes the entry's id.
                    if (!TextUtils.isEmpty(ref.key)) {
                        (target as SyncManager).syncState.results.add(entry.withId(ref.key))
                    }
                }
            }
        }
    }

    /**
     * For kind 4, removes an entry that is in drinkLogs and takes its amount off the total, while
     * every other kind returns.
     */
    override fun onRemoveRecord(dataSnapshot: DataSnapshot) {
        when (kind) {
            4 -> {
                val fragment = target as DiaryDayFragment
                if (fragment.isTablet || fragment.scrollLocked != null) {
                    var entry: IntakeEntry? = null
                    if (dataSnapshot.exists()) {
                        val ref = dataSnapshot.ref
                        val subkey = ValueUtils.sanitizeString(ref.key)
                        if (subkey != null) {
                            var value: IntakeEntry?
                            try {
                                value = dataSnapshot.getValue(IntakeEntry::class.java) as IntakeEntry?
                            } catch (exception: Exception) {
                                ref.toString()
                                ErrorLogger.log(exception)
                                value = null
                            }
                            if (value != null) {
                                entry = value.withId(subkey)
                            }
                        }
                    }
                    // The removal is matched by entry.id, the sanitized key. If no entry is stored
                    // under that id, nothing is subtracted, so a removal never makes the total
                    // double-count downward.
                    if (entry != null && !TextUtils.isEmpty(entry.id) && fragment.drinkLogs.containsKey(entry.id)) {
                        fragment.drinkLogs.remove(entry.id)
                        // Taking 300 off a total of 1050 leaves 750, so the total again counts
                        // only the entries still in the map.
                        fragment.drinkTotal -= IntakeEntry.getAmountWithFactorOrFallback(entry, AnalyticsLogger.getState().getUnitType(), 0)
                        IntakeEntry.getAmountOrFallback(entry, AnalyticsLogger.getState().getUnitType(), 0)
                        fragment.currentPageFragment.removeDrink(entry)
                    }
                }
            }
            else -> return
        }
    }

}
