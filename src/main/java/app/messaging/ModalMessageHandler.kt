/*
 * Reconciles today's drink entries between the local list, the remote database and each connected
 * partner connection when a sync message is handled on the handler's looper, then refreshes
 * widgets and releases the sync manager. A message in mode 2 carries a SyncState holding every
 * input list and map, while target supplies the SyncManager whose stopped flag is polled to abort
 * and whose syncState total is kept in step with each change. The flow goes one way: first find
 * which new remote entries are really new, then per partner connection apply deletions, inserts,
 * amount changes and received drinks, then copy received drinks to the other connections and
 * remove entries whose partner copy is gone. One running total is carried through all steps and
 * written both to the sync state and to storage.
 */
package app.messaging

import app.analytics.AnalyticsHelper
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.bumptech.glide.UserAndUiHelpers
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Flags
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerConnectionResult
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile
import dates.DateKeys
import util.ValueUtils
import org.joda.time.format.DateTimeFormat
import app.account.AccountInfo
import app.reminder.AnalyticsLogger
import store.IntakeStore
import sync.IntakeSaveListener
import app.bratevel.PartnerConnector
import app.bratevel.SyncManager
import app.bratevel.SyncState
import periphery.WidgetUpdater
import java.util.ArrayList
import java.util.HashMap

/**
 * Handler shared by several components; [mode] selects how messages are handled
 * and what [target] holds. (The library-internal modes are in ModalMessageHandlerLibraryKinds.)
 */
class ModalMessageHandler : Handler {

    /**
     * Only the value 2 gets handling here; every other mode falls through to the base Handler.
     */
    val mode: Int
    /**
     * In mode 2 this must be a SyncManager, because it is cast to one without a type check.
     */
    var target: Any? = null

    /**
     * Binding to the given looper makes handleMessage run on that looper's thread.
     */
    constructor(target: Any?, looper: Looper, mode: Int) : super(looper) {
        this.mode = mode
        this.target = target
    }

    /**
     * Expects message.obj to be a SyncState with a live context reference; a null obj or a null
     * contextRef throws on the non-null assertion below.
     */
    override fun handleMessage(message: Message) {
        when (mode) {
            2 -> {
                val state = message.obj as SyncState?
                val context = state!!.contextRef!!.get() as Context?
                val syncTime = state.startTime
                // With no context left, only the start time is formatted; no reconciliation runs
                // and release() is not called.
                if (context == null) {
                    val formatter = DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss")
                    val syncTimeStr = formatter.print(syncTime)
                } else {
                    // The cast assumes mode 2 was built with a SyncManager target; a null target
                    // throws on the next line.
                    val syncManager = target as SyncManager?
                    if (syncManager!!.stopped) {
                        // abort, we've been cancelled
                    } else {
                        val user = state.user
                        // These casts are unchecked; cache and metadata are read as maps keyed by
                        // partner connection id, each holding id-to-id string pairs.
                        val rawPartnerConnectionData = state.cache as HashMap<String, HashMap<String, String>>
                        val rawPartnerConnectionExtras = state.metadata as HashMap<String, HashMap<String, String>>
                        val todaysLocalEntries = state.drinks as ArrayList<IntakeEntry>
                        val oldRemoteEntries = state.entries as ArrayList<IntakeEntry>
                        val newRemoteEntries = state.results as ArrayList<IntakeEntry>
                        val userData = state.reminder
                        // The reset time must be present, as it supplies both today's day key and
                        // the start-of-day time used for every insert and delete.
                        val resetTime = state.reminderTime!!
                        val unitType =
                            UserProfile.getUnitTypeSafely(userData.profile)
                        // Running total carried through every later step; each change is also
                        // copied to syncManager.syncState.totalIntakeNl.
                        var localTotalIntakeNl = state.totalIntakeNl
                        val dateToday = DateKeys.dayKey(resetTime.startOfToday)
                        val userHashUID = UserAndUiHelpers.userIdOf(user)
                        val oldSyncTime = state.lastSyncTime
                        val oldTotalEntries = state.drinkCount
                        // Starts as a copy of the local list, then gains each old remote entry
                        // whose id has no local match, so it ends up holding every id known before
                        // this sync.
                        val unmatchedLocalEntries = ArrayList<IntakeEntry>(todaysLocalEntries)
                        for (remoteEntry in oldRemoteEntries) {
                            // The stopped flag is polled inside the first two loops and once after
                            // them; from the partner loop onward it is not checked again.
                            if (syncManager.stopped) {
                                return
                            }
                            var matchingLocalEntry: IntakeEntry? = null
                            for (localEntry in todaysLocalEntries) {
                                if (syncManager.stopped) {
                                    return
                                }
                                // A remote entry with an empty id never matches, so it is always
                                // added to the unmatched list.
                                if (!TextUtils.isEmpty(remoteEntry.id)) {
                                    if (remoteEntry.id == localEntry.id) {
                                        // the entry already exists locally
                                        matchingLocalEntry = localEntry
                                        break
                                    }
                                }
                            }
                            if (matchingLocalEntry == null) {
                                // we've got an entry that doesn't match the list
                                unmatchedLocalEntries.add(remoteEntry)
                            }
                        }
                        // Collects new remote entries whose id already appears among known
                        // entries; for example, local ids {a,b}, old remote {b,c} and new remote
                        // {a,c,d} give known {a,b,c}, so a and c are collected and only d is left.
                        val deletedEntries = ArrayList<IntakeEntry>()
                        for (newEntry in newRemoteEntries) {
                            if (syncManager.stopped) {
                                return
                            }
                            for (oldEntry in unmatchedLocalEntries) {
                                if (syncManager.stopped) {
                                    return
                                }
                                // Empty ids never match, so a new remote entry with an empty id is
                                // never collected here.
                                if (!TextUtils.isEmpty(oldEntry.id)) {
                                    if (oldEntry.id == newEntry.id) {
                                        deletedEntries.add(newEntry)
                                    }
                                }
                            }
                        }
                        // After this, newRemoteEntries holds only entries with ids not seen before
                        // this sync; later steps iterate this reduced list.
                        newRemoteEntries.removeAll(deletedEntries)
                        if (syncManager.stopped) {
                            return
                        }

                        val addedRemoteEntries = HashMap<String, IntakeEntry>()
                        val addedPartnerConnectionEntries = ArrayList<IntakeEntry>()
                        // Map from binding key to PartnerConnector; a null map throws on the next
                        // line.
                        val allBindings = state.extras as HashMap<String, PartnerConnector>?
                        val allBindingsIt = allBindings!!.entries.iterator()
                        // Every partner insert and delete in this pass is stamped with the start
                        // of today.
                        val insertTime = resetTime.startOfToday

                        while (allBindingsIt.hasNext()) {
                            val partnerConnectionEntry = allBindingsIt.next()
                            val partnerConnection = partnerConnectionEntry.value
                            val partnerConnectionUID =
                                partnerConnection.info!!.uniqueId
                            // Results reported by this partner connection, keyed by its unique id;
                            // a missing list skips the binding entirely, so nothing is deleted,
                            // inserted or received for it.
                            val partnerResults = (state.pendingByType as HashMap<String, ArrayList<PartnerConnectionResult>?>)[partnerConnectionUID]
                            if (partnerResults == null) {
                                val bindingKey = partnerConnectionEntry.key
                                DateTimeFormat.forPattern("dd-MM-yyyy HH:mm:ss").print(syncTime)
                                continue
                            }

                            // partner entry id -> local entry id of drinks deleted on either side
                            val deletedPartnerEntries = HashMap<Any?, Any?>()
                            // Both maps are keyed by the connection's unique id; pairs from extras
                            // are put after those from data, so extras win when a key appears in
                            // both.
                            val extras = rawPartnerConnectionExtras[partnerConnectionUID]
                            val data = rawPartnerConnectionData[partnerConnectionUID]
                            if (data != null) {
                                deletedPartnerEntries.putAll(data)
                            }
                            if (extras != null) {
                                deletedPartnerEntries.putAll(extras)
                            }
                            for (deleted in deletedPartnerEntries.entries) {
                                // Each pair is passed to deleteDrink with the map value as the
                                // third argument and the map key as the fourth, before any result
                                // is compared.
                                partnerConnection.deleteDrink(unitType, insertTime, deleted.value as String,
                                    deleted.key as String)
                            }

                            // drop partner results that were deleted or are already known locally
                            val handledResults = ArrayList<PartnerConnectionResult>()
                            // A result is dropped when its id equals a deleted-map key or equals
                            // this connection's partner entry id on any known entry; a result
                            // matching both is added twice, which removeAll handles.
                            for (result in partnerResults) {
                                for (deleted in deletedPartnerEntries.entries) {
                                    if (!TextUtils.isEmpty(result.id) && result.id == deleted.key) {
                                        handledResults.add(result)
                                    }
                                }
                                for (localEntry in unmatchedLocalEntries) {
                                    if (!TextUtils.isEmpty(result.id)
                                        && result.id == localEntry.getPartnerEntryId(partnerConnectionUID)) {
                                        handledResults.add(result)
                                    }
                                }
                            }
                            partnerResults.removeAll(handledResults)

                            // Decides per new remote entry whether to send it to this partner or
                            // treat it as possibly removed on the partner side.
                            for (newEntry in newRemoteEntries) {
                                val sendState = newEntry.getPartnerConnectionSendState(partnerConnectionUID)
                                val isFromPartner =
                                    TextUtils.equals(partnerConnectionUID, newEntry.fromPartnerConnection)
                                // Insert when there is no send state, no send-state code, or code
                                // 20; code 30 counts as confirmed, and code 10 from a non-partner
                                // entry falls in neither branch and is left alone.
                                val shouldInsert = sendState == null || sendState.sendState == null
                                        || sendState.sendState == 20
                                val wasConfirmed = sendState != null && sendState.sendState != null
                                        && sendState.sendState == 30
                                // Entries that came from this same partner are never sent back to
                                // it.
                                if (shouldInsert && !isFromPartner) {
                                    IntakeEntry.getAmountOrFallback(newEntry, unitType, -1).toString()
                                    partnerConnection.insertDrink(unitType, insertTime, newEntry)
                                } else if (isFromPartner || wasConfirmed) {
                                    val partnerEntryId = newEntry.getPartnerEntryId(partnerConnectionUID)
                                    // Without a partner entry id there is nothing to look up, so
                                    // the entry is skipped.
                                    if (!TextUtils.isEmpty(partnerEntryId)) {
                                        var matchingResult: PartnerConnectionResult? = null
                                        for (result in partnerResults) {
                                            if (!TextUtils.isEmpty(result.id) && partnerEntryId == result.id) {
                                                matchingResult = result
                                                break
                                            }
                                        }
                                        // Keyed by entry id, so an entry flagged by more than one
                                        // connection is stored once and removed once in the final
                                        // loop.
                                        if (matchingResult == null) {
                                            // the partner no longer has this entry
                                            IntakeEntry.getAmountOrFallback(newEntry, unitType, -1).toString()
                                            addedRemoteEntries[newEntry.id] = newEntry
                                        }
                                    }
                                }
                            }

                            // Each remaining result is either matched to a new remote entry by
                            // partner entry id or treated as a drink new to this device.
                            for (result in partnerResults) {
                                var matchingEntry: IntakeEntry? = null
                                for (newEntry in newRemoteEntries) {
                                    val partnerEntryId = newEntry.getPartnerEntryId(partnerConnectionUID)
                                    if (!TextUtils.isEmpty(partnerEntryId) && !TextUtils.isEmpty(result.id)
                                        && partnerEntryId == result.id) {
                                        matchingEntry = newEntry
                                        break
                                    }
                                }
                                if (matchingEntry != null) {
                                    // A missing local amount is compared as 0, so any non-zero
                                    // partner value on an entry without an amount counts as
                                    // changed.
                                    if (!ValueUtils.areEqual(result.value,
                                            IntakeEntry.getAmountOrFallback(matchingEntry, unitType, 0))) {
                                        // the partner changed the amount, take it over locally
                                        matchingEntry.getPartnerEntryId(partnerConnectionUID)
                                        result.value
                                        // The old amount is recorded on the result before the
                                        // entry's amount is overwritten, since the total update
                                        // below reads it back.
                                        result.setOldValue(IntakeEntry.getAmountOrFallback(matchingEntry, unitType, 0))
                                        matchingEntry.setFromPartnerConnection(partnerConnectionUID)
                                        matchingEntry.setPartnerConnectionResult(result)
                                        // The send state takes the partner's result id only when
                                        // it already carries a partner entry id.
                                        if (!TextUtils.isEmpty(matchingEntry.getPartnerEntryIdFromSendState(partnerConnectionUID))) {
                                            val sendState = matchingEntry.getPartnerConnectionSendState(partnerConnectionUID)
                                            if (sendState != null) {
                                                sendState.setEntryId(result.id)
                                            }
                                        }
                                        matchingEntry.setAmount(result.value)
                                        val oldValue = result.oldValue
                                        var newValue = 0L
                                        // Swaps the old amount for the new one in the total; with
                                        // a total of 2000, old 250 and new 300, 2000 - 250 + 300 =
                                        // 2050, and a null new value counts as 0.
                                        val totalWithoutOld = localTotalIntakeNl -
                                                (if (oldValue == null) 0L else result.oldValue.toLong())
                                        if (result.value != null) {
                                            newValue = result.value
                                        }
                                        localTotalIntakeNl = totalWithoutOld + newValue
                                        syncManager.syncState.totalIntakeNl = localTotalIntakeNl
                                        // Saved with no listener, unlike the received-drink path
                                        // below.
                                        IntakeStore.saveIntake(matchingEntry, null, localTotalIntakeNl, userData, resetTime,
                                            oldTotalEntries, oldSyncTime, user, null)
                                    } else {
                                        val sendState = matchingEntry.getPartnerConnectionSendState(partnerConnectionUID)
                                        // When amounts agree, only send-state code 10 is changed
                                        // to 30 and written under the entry's conSnd child for
                                        // this connection; other codes leave storage untouched.
                                        if (sendState != null && sendState.sendState != null
                                            && sendState.sendState == 10) {
                                            result.id
                                            result.value
                                            sendState.setSendState(30)
                                            val entryId = matchingEntry.id
                                            IntakeStore.dayIntakes(user, insertTime).child(entryId).child("conSnd")
                                                .child(partnerConnectionUID).setValue(sendState)
                                        } else {
                                            result.id
                                            result.value
                                        }
                                    }
                                } else {
                                    // a drink received from the partner that is not known locally yet
                                    result.id
                                    result.value
                                    val analytics = AnalyticsHelper.getInstance()
                                    analytics.logEvent(null, "partner_receive_drink_$partnerConnectionUID")
                                    analytics.logUsedFeature(partnerConnectionUID)
                                    // Builds a local entry from the partner's value and receive
                                    // time and marks it as coming from this connection.
                                    val partnerEntry = IntakeEntry.getDefault(unitType, result.value)
                                    partnerEntry.setIntakeDateTime(result.receivedAt)
                                    partnerEntry.setFromPartnerConnection(partnerConnectionUID)
                                    partnerEntry.setPartnerConnectionResult(result)
                                    // A freshly pushed child key under today's intakes becomes the
                                    // new entry's id, so it cannot clash with existing ids.
                                    partnerEntry.withId(IntakeStore.dayIntakes(user, insertTime).push().key)
                                    // The amount is added with its factor applied, falling back to
                                    // 0; a total of 1500 plus a factored 200 gives 1700.
                                    localTotalIntakeNl =
                                        IntakeEntry.getAmountWithFactorOrFallback(partnerEntry, unitType, 0) + localTotalIntakeNl
                                    syncManager.syncState.totalIntakeNl = localTotalIntakeNl
                                    IntakeStore.saveIntake(partnerEntry, null, localTotalIntakeNl, userData, resetTime,
                                        oldTotalEntries, oldSyncTime, user, IntakeSaveListener(context))
                                    addedPartnerConnectionEntries.add(partnerEntry)
                                }
                            }
                        }

                        // push partner connection items into each other
                        for (addEntry in addedPartnerConnectionEntries) {
                            // Each received drink is inserted into every other binding; the
                            // connection it came from is skipped by comparing its unique id.
                            for (partnerConnection in allBindings.values) {
                                val oldUID = partnerConnection.info!!.uniqueId
                                val syncedUID = addEntry.fromPartnerConnection
                                // fromPartnerConnection was set when the entry was built, so the
                                // non-null assertion holds for entries added above.
                                if (syncedUID!!.equals(oldUID)) {
                                    // no-op
                                } else {
                                    partnerConnection.insertDrink(unitType, insertTime, addEntry)
                                }
                            }
                        }

                        for (addedRemoteEntry in addedRemoteEntries.values) {
                            IntakeEntry.getAmountOrFallback(addedRemoteEntry, unitType, -1).toString()
                            // Removing the entry takes its factored amount, or 0, off the running
                            // total before the new total is written.
                            localTotalIntakeNl -=
                                IntakeEntry.getAmountWithFactorOrFallback(addedRemoteEntry, unitType, 0)

                            // update totals for user
                            syncManager.syncState.totalIntakeNl = localTotalIntakeNl
                            // A new map per entry means each removal is sent as its own multi-path
                            // update.
                            val totalIntakeForDay: MutableMap<String, Any?> = HashMap()
                            totalIntakeForDay["users/" + userHashUID + "/drnk-i/" + dateToday] = localTotalIntakeNl

                            // remove old entry from remote
                            val entryPath = StringBuilder("users/")
                            entryPath.append(userHashUID).append("/drnk/").append(dateToday).append("/")
                            // Mapping the entry path to null deletes that entry in the same update
                            // that writes the new day total.
                            totalIntakeForDay[entryPath.append(addedRemoteEntry.id).toString()] = null
                            // The public total and timestamp are written only when the next window
                            // contains now and the team flag is set.
                            if (resetTime.nextWindow.containsNow() && Flags.getUseTeamSafely(userData.flags)) {
                                totalIntakeForDay["pub/users/" + userHashUID + "/drnk"] = localTotalIntakeNl
                                totalIntakeForDay["pub/users/" + userHashUID + "/at"] =
                                    System.currentTimeMillis()
                            }
                            val databaseReference = AccountInfo.getRootRef()
                            databaseReference.updateChildren(totalIntakeForDay)


                            // remove old entry from partner connections
                            for (partnerConnection in allBindings.values) {
                                // Deletion is sent to every binding, each with its own partner
                                // entry id for the entry, not only to the connection that reported
                                // it.
                                partnerConnection.deleteDrink(unitType,
                                    resetTime.startOfToday,
                                    addedRemoteEntry.id,
                                    addedRemoteEntry.getPartnerEntryId(partnerConnection.info!!.uniqueId))
                            }
                            // For each connection listed in the entry's send states that is not
                            // among the binding keys, the failed deletion is recorded under
                            // con-drnk-del-fail, keyed by day, connection and entry id, with the
                            // partner entry id as the value.
                            val partnerConnectionSendStateMap = addedRemoteEntry.partnerConnectionSendState
                            if (partnerConnectionSendStateMap != null) {
                                for (partnerUID in partnerConnectionSendStateMap.keys) {
                                    var hasMatch = false
                                    for (connectedPartnerUID in allBindings.keys) {
                                        if (connectedPartnerUID == partnerUID) {
                                            hasMatch = true
                                            break
                                        }
                                    }
                                    if (!hasMatch) {
                                        // the partner is no longer connected, record the failed deletion
                                        UserAndUiHelpers.userRef(user).child("con-drnk-del-fail")
                                            .child(DateKeys.dayKey(resetTime.startOfToday))
                                            .child(partnerUID)
                                            .child(addedRemoteEntry.id)
                                            .setValue(addedRemoteEntry.getPartnerEntryId(partnerUID))
                                    }
                                }
                            }
                            // Same record for the connection the entry came from, done only when
                            // the entry carries a partner result and a source connection.
                            if (addedRemoteEntry.partnerConnectionResult != null) {
                                if (addedRemoteEntry.fromPartnerConnection != null) {
                                    var hasMatch = false
                                    for (partnerUID in allBindings.keys) {
                                        if (partnerUID == addedRemoteEntry.fromPartnerConnection) {
                                            hasMatch = true
                                            break
                                        }
                                    }
                                    if (!hasMatch) {
                                        // the partner is no longer connected, record the failed deletion
                                        UserAndUiHelpers.userRef(user).child("con-drnk-del-fail")
                                            .child(DateKeys.dayKey(resetTime.startOfToday))
                                            .child(addedRemoteEntry.fromPartnerConnection)
                                            .child(addedRemoteEntry.id)
                                            .setValue(addedRemoteEntry.getPartnerEntryId(addedRemoteEntry.fromPartnerConnection))
                                    }
                                }
                            }
                        }
                        // Widget and notification refresh runs only when the logger state is
                        // loaded, and any exception from it is swallowed so release() still runs.
                        if (AnalyticsLogger.isLoaded()) {
                            try {
                                val bundle = Bundle()
                                bundle.putBoolean("SCHEDULE_DRINK_REMINDER", true)
                                bundle.putBoolean("UPDATE_ALL_WIDGETS", true)
                                bundle.putBoolean("UPDATE_PERMA_NOTIFICATION", true)
                                WidgetUpdater.update(context,
                                    bundle,
                                    AnalyticsLogger.getState())
                            } catch (e: Exception) {
                                // failures here are ignored
                            }
                        }
                        // Reached only when the whole pass completes; an early return on stopped
                        // or the no-context branch skips this call.
                        syncManager.release()
                    }
                }
            }
            else -> super.handleMessage(message)
        }
    }
}
