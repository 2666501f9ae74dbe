package app.invalidation

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import F6.h_2
import S0.a_2
import app.callback.ActivityCallback
import app.callback.CallbackHolder
import app.connection.ExecutorHolder
import app.connection.ReconnectTask
import app.dashboard.ActivityHelper
import app.dashboard.LoadTimeoutTask
import app.dashboard.PageTimeoutTask
import app.dashboard.StatisticFragment
import app.dialogs.WeightChooserDialogFragment
import app.diary.DiaryDayFragment
import app.diary.DiaryFragment
import app.diary.HandlerTask
import app.fragment.FocusableGroupHolder
import app.fragment.FragmentTask
import app.fragment.ViewTask
import app.elteren.pages.ElteRenAgeFragment
import app.elteren.pages.GoalWeightFragment
import app.intake.listeners.HandshakeHelper
import app.reminder.AnalyticsLogger
import app.room.InvalidationObserver
import app.room.InvalidationTrackerHolder
import app.team.DelayedMainThreadTask
import app.websocket.EventWriter
import com.zalrano.hydrocoach.ui.team.PublicProfileActivity
import com.zalrano.hydrocoach.ui.team.friend.FriendDetailActivity
import com.google.common.util.concurrent.w_2
import com.google.firebase.database.tubesock.WebSocketException
import java.io.DataInputStream
import java.io.IOException
import java.nio.channels.Channels
import java.util.HashMap
import java.util.Locale

/**
 * Runs one of several small tasks on [target]; [kind] selects which one.
 */
class InvalidationRunnable(val target: Any, val kind: Int) : Runnable {

    // The flag is not used.
    constructor(holder: CallbackHolder, flag: Boolean) : this(holder, 29)

    fun queryInvalidatedTableIds(): Set<Int> {
        val tracker = target as InvalidationTrackerHolder
        val invalidatedTableIds = buildSet {
            // Only column 0 of each row with invalidated = 1 is read; the set drops duplicate ids.
            tracker.database.query(a_2("SELECT * FROM room_table_modification_log WHERE invalidated = 1;")).use { cursor: Cursor ->
                while (cursor.moveToNext()) {
                    add(cursor.getInt(0))
                }
            }
        }
        // Callbacks run only when some table was invalidated. A null runner throws
        // IllegalStateException, which refreshAndNotify catches.
        if (!invalidatedTableIds.isEmpty()) {
            checkNotNull(tracker.callbackRunner)
            val callbackRunner = tracker.callbackRunner
            requireNotNull(callbackRunner)
            callbackRunner.runCallbacks()
        }
        return invalidatedTableIds
    }

    private fun refreshAndNotify() {
        val tracker = target as InvalidationTrackerHolder
        val lock = tracker.database.readWriteLock.readLock()
        var invalidatedTableIds = emptySet<Int>()
        lock.lock()
        try {
            if (!tracker.ensureInitialization()) {
                return
            }
            // The flag is cleared here, so of several runs queued for one refresh request only the
            // first does the work; a later run returns until the flag is set true again.
            if (!tracker.pendingRefresh.compareAndSet(true, false)) {
                return
            }
            // An open transaction on this connection makes the tracker return without reading, and
            // the flag has already been cleared above.
            if (tracker.database.openHelper.writableDatabase.inTransaction()) {
                return
            }
            val c = tracker.database.openHelper.writableDatabase
            // The read runs in a non-exclusive transaction, so other connections can still read
            // while the log is queried.
            c.beginTransactionNonExclusive()
            try {
                invalidatedTableIds = queryInvalidatedTableIds()
                c.setTransactionSuccessful()
            } finally {
                c.endTransaction()
            }
        } catch (e: IllegalStateException) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
            invalidatedTableIds = emptySet()
        } catch (e2: SQLiteException) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e2)
            invalidatedTableIds = emptySet()
        } finally {
            lock.unlock()
        }

        // Observers are called only after the read lock is released, and only when at least one
        // table id was read.
        if (invalidatedTableIds.isNotEmpty()) {
            // The map lock is held for the whole iteration, so observers cannot be added or
            // removed while callbacks run.
            synchronized(tracker.observerMap) {
                val iterator = tracker.observerMap.iterator()
                while (iterator.hasNext()) {
                    ((iterator.next() as Map.Entry<*, *>).value as InvalidationObserver).onInvalidated(invalidatedTableIds)
                }
            }
        }
    }

    override fun run() {
        when (kind) {
            0 -> {
                val fragment = (target as DataHolder).fragment
                if (fragment != null) {
                    val drawerFragment = fragment.drawerFragment as DrawerFragment
                    val drawerLayout = drawerFragment.drawerLayout
                    if (drawerLayout != null) {
                        drawerLayout.c(drawerFragment.drawerGravity, true)
                    }
                }
                return
            }
            1 -> {
                val drawer = target as DrawerFragment
                drawer.drawerLayout.e(false)
                return
            }
            2 -> {
                val input = (target as WeightChooserDialogFragment).volumeInput
                if (input != null && input.context != null) {
                    val context = input.context
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                    if (imm != null) {
                        // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                        imm.showSoftInput(input, 1)
                    }
                }
                return
            }
            3 -> {
                val owner = (target as HandlerTask).owner
                // Lifestyle timed out: same steps, then weather is loaded.
                owner.lifestyle = null
                val timer = owner.timeoutTimer
                timer?.cancel()
                owner.lifestyleLoaded = true
                owner.loadWeather()
                return
            }
            4 -> {
                val owner = (target as HandlerTask).owner
                // Weather timed out: same steps, then pregnancy is loaded.
                owner.weather = null
                val timer = owner.timeoutTimer
                timer?.cancel()
                owner.weatherLoaded = true
                owner.loadPregnancy()
                return
            }
            5 -> {
                val owner = (target as HandlerTask).owner
                // Pregnancy timed out: same steps, then nursing is loaded.
                owner.pregnancy = null
                val timer = owner.timeoutTimer
                timer?.cancel()
                owner.pregnancyLoaded = true
                owner.loadNursing()
                return
            }
            6 -> {
                val owner = (target as HandlerTask).owner
                // Nursing is the last step, so the current page is refreshed instead of starting
                // another load.
                owner.nursing = null
                val timer = owner.timeoutTimer
                timer?.cancel()
                owner.nursingLoaded = true
                owner.refreshCurrentPage()
                return
            }
            7 -> {
                DiaryDayFragment.observeTargetIndex((target as HandlerTask).owner)
                return
            }
            8 -> {
                val owner = (target as HandlerTask).owner
                // Weight timed out: the value is cleared, the timer cancelled, the step marked
                // loaded and lifestyle is loaded next. The chain on timeouts runs kind 8, 3, 4, 5,
                // 6: weight, lifestyle, weather, pregnancy, nursing, then the current page is
                // refreshed.
                owner.actualWeight = null
                val timer = owner.timeoutTimer
                timer?.cancel()
                owner.weightLoaded = true
                owner.loadLifestyle()
                return
            }
            9 -> {
                val fragment = target as DiaryFragment
                // Nothing happens unless the fragment is added, the pager shows item 1999 and the
                // logger is enabled.
                if (fragment.isAdded && fragment.viewPager.currentItem == 1999 && AnalyticsLogger.useTimers()) {
                    val manager = fragment.currentDay
                    // A missing day or an expired window stops the page and schedules a refresh;
                    // otherwise paging is locked and the tracker reset.
                    if (manager == null || manager.nextWindow.isExpired()) {
                        fragment.getCurrentPage().stop()
                        fragment.scheduleRefresh()
                    } else {
                        if (fragment.isAdded) {
                            val pager = fragment.viewPager
                            if (pager != null) {
                                pager.pagingLocked = true
                            }
                        }
                        AnalyticsLogger.getTracker().reset(null)
                    }
                }
                return
            }
            10 -> {
                val fragment = target as ElteRenAgeFragment
                // The isAdded check runs before requireContext, which throws when the fragment is
                // not attached.
                if (!fragment.isAdded || fragment.agePicker == null) {
                    return
                }
                // The keyboard is shown only if the picker actually took focus.
                if (fragment.agePicker.requestFocus()) {
                    val context = fragment.requireContext()
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(fragment.agePicker.getEditText(), 1)
                }
                return
            }
            11 -> {
                val fragment = target as GoalWeightFragment
                if (!fragment.isAdded || fragment.weightInput == null) {
                    return
                }
                // The keyboard is shown only if the picker actually took focus; context is
                // non-null here because the fragment is added.
                if (fragment.weightInput.requestFocus()) {
                    val context = fragment.context
                    val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(fragment.weightInput.getEditText(), 1)
                }
                return
            }
            12 -> {
                val fragment = target as FragmentTask
                fragment.execute()
                return
            }
            13 -> {
                val fragment = (target as FocusableGroupHolder).group
                fragment.focusableViewAvailable(fragment)
                return
            }
            14 -> {
                val fragment = target as ViewTask
                fragment.execute()
                return
            }
            15 -> {
                val writer = target as EventWriter
                try {
                    val socket = writer.openSocket()
                    synchronized(writer) {
                        writer.socket = socket
                        // State 5 is checked under the writer's lock: the new socket is closed and
                        // cleared without a handshake, and finally still calls disconnect.
                        if (writer.state == 5) {
                            try {
                                socket.close()
                            } catch (e: IOException) {
                                throw RuntimeException(e)
                            }
                            writer.socket = null
                            return
                        }
                    }
                    val dataInput = DataInputStream(socket.getInputStream())
                    val output = socket.getOutputStream()
                    output.write(writer.handshakeHelper.buildRequest())
                    var buffer = ByteArray(1000)
                    var currentCount = 0
                    val status = ArrayList<String>()
                    var isHeaderComplete = false
                    // Read the response header line by line until an empty line ends it.
                    while (!isHeaderComplete) {
                        val r = dataInput.read()
                        if (r == -1) {
                            throw WebSocketException("Connection closed before handshake was complete")
                        } else {
                            // A line may hold at most 1000 bytes; reaching 1000 without a CR LF
                            // ends the handshake with an exception.
                            buffer[currentCount] = r.toByte()
                            currentCount++
                            if (buffer[currentCount - 1] == 10.toByte() && buffer[currentCount - 2] == 13.toByte()) {
                                // The whole 1000-byte buffer is decoded, so the trim, which drops
                                // every char up to ' ', also strips the zero padding after the
                                // line as well as the CR LF.
                                val line = String(buffer, EventWriter.CHARSET)
                                // A line that is empty after trimming ends the header block.
                                if (line.trim { it <= ' ' } == "") {
                                    isHeaderComplete = true
                                } else {
                                    status.add(line.trim { it <= ' ' })
                                }
                                currentCount = 0
                                buffer = ByteArray(1000)
                            } else if (currentCount == 1000) {
                                val line = String(buffer, EventWriter.CHARSET)
                                throw WebSocketException("Unexpected long line in handshake: $line")
                            }
                        }
                    }
                    // The first collected line is the status line; it is checked and removed
                    // before the rest are parsed as headers.
                    val statusLine = status[0]
                    HandshakeHelper.checkStatus(statusLine)
                    status.removeAt(0)
                    val headers = HashMap<String, String>()
                    for (headerLine in status) {
                        // Each line is split at the first ": " only, so a value that itself
                        // contains ": " stays whole.
                        val keyVal = headerLine.split(": ", ignoreCase = false, limit = 2)
                        // Names and values are lowercased with Locale.US, so header checks do not
                        // depend on the device locale.
                        headers[keyVal[0].lowercase(Locale.US)] = keyVal[1].lowercase(Locale.US)
                    }
                    HandshakeHelper.validateHeaders(headers)
                    writer.socketWriter.channel = Channels.newChannel(output)
                    val reader = writer.reader
                    reader.input = dataInput
                    // State 3 is set before the writer thread and reader start, so both see the
                    // connected state.
                    writer.state = 3
                    val socketWriter = writer.socketWriter
                    socketWriter.thread.start()
                    val handler = writer.handler
                    (handler.secondary as ExecutorHolder).executor.execute(ReconnectTask(handler, 0))
                    writer.reader.start()
                } catch (e2: WebSocketException) {
                    // A WebSocketException is passed on unchanged; any other Throwable is wrapped
                    // with its message and cause.
                    writer.handler.onSocketError(e2)
                } catch (e3: Throwable) {
                    writer.handler.onSocketError(WebSocketException("error while connecting: " + e3.message, e3))
                } finally {
                    writer.disconnect()
                }
                return
            }
            16 -> {
                val writer = target as h_2
                try {
                    // Thread.interrupted() also clears the interrupt flag. take() blocks until a
                    // buffer is queued.
                    while (!writer.closed && !Thread.interrupted()) {
                        val buffer = writer.queue.take()
                        writer.channel.write(buffer)
                    }
                    // Flush what is still queued.
                    for (i in writer.queue.indices) {
                        val buffer = writer.queue.take()
                        writer.channel.write(buffer)
                    }
                } catch (e: IOException) {
                    val webSocketException = WebSocketException("IO Exception", e)
                    val handler = writer.owner
                    handler.handler.onSocketError(webSocketException)
                    // Disconnect is called only in state 3; the streams are closed in every
                    // IOException case.
                    if (handler.state == 3) {
                        handler.disconnect()
                    }
                    handler.closeStreams()
                } catch (e2: InterruptedException) {
                    // Interrupted: stop writing.
                }
                return
            }
            17 -> {
                val fragment = (target as LoadTimeoutTask).fragment
                StatisticFragment.startExport(fragment)
                return
            }
            18 -> {
                val fragment = (target as LoadTimeoutTask).fragment
                StatisticFragment.loadChart(fragment)
                return
            }
            19 -> {
                val fragment = (target as LoadTimeoutTask).fragment
                StatisticFragment.loadTypes(fragment)
                return
            }
            20 -> {
                val fragment = (target as LoadTimeoutTask).fragment
                StatisticFragment.loadGoal(fragment)
                return
            }
            21 -> {
                val fragment = (target as PageTimeoutTask).fragment
                ActivityHelper.resetLoading(fragment)
                return
            }
            22 -> {
                val fragment = (target as PageTimeoutTask).fragment
                ActivityHelper.retryLoad(fragment)
                return
            }
            23 -> {
                val fragment = (target as PageTimeoutTask).fragment
                ActivityHelper.showTimeoutError(fragment)
                return
            }
            24 -> {
                val fragment = (target as PageTimeoutTask).fragment
                ActivityHelper.finishLoad(fragment)
                return
            }
            25 -> {
                (target as View).requestFocus()
                return
            }
            26 -> {
                val task = target as DelayedMainThreadTask
                // The copy error is shown first, then the profile is bound.
                PublicProfileActivity.showCopyError(task.activity as PublicProfileActivity)
                PublicProfileActivity.bindProfile(task.activity as PublicProfileActivity)
                return
            }
            27 -> {
                refreshAndNotify()
                return
            }
            28 -> {
                val activity = (target as DelayedMainThreadTask).activity as FriendDetailActivity
                w_2.X(activity.rootView, 2131952321, 0).j()
                FriendDetailActivity.bindProfile(activity)
                return
            }
            else -> {
                // Kind 29, set by the secondary constructor, and any other unlisted value end
                // here.
                val fragment = target as CallbackHolder
                (fragment.callback as ActivityCallback).notifyReady()
                return
            }
        }
    }
}
