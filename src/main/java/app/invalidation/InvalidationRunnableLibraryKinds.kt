// Library internals merged into InvalidationRunnable by the shrinker, moved here unchanged: the
// navigation drawer's close runnables (kinds 0, 1), androidx Fragment's posted tasks (12 to 14), the
// Firebase database's tubesock WebSocket connect and writer loops (15, 16), Room's invalidation
// tracker refresh (27) and a callback holder's ready notice (29, the secondary constructor).
// Nothing in the app creates these kinds.
package app.invalidation

import android.database.Cursor
import android.database.sqlite.SQLiteException
import android.util.Log
import F6.h_2
import S0.a_2
import app.callback.ActivityCallback
import app.callback.CallbackHolder
import app.connection.ExecutorHolder
import app.connection.ReconnectTask
import app.fragment.FocusableGroupHolder
import app.fragment.FragmentTask
import app.fragment.ViewTask
import app.intake.listeners.HandshakeHelper
import app.room.InvalidationObserver
import app.room.InvalidationTrackerHolder
import app.websocket.EventWriter
import com.google.firebase.database.tubesock.WebSocketException
import java.io.DataInputStream
import java.io.IOException
import java.nio.channels.Channels
import java.util.HashMap
import java.util.Locale

/**
 * One Runnable for several unrelated jobs: run switches on kind and casts target to the type that
 * branch expects, so a target of the wrong type fails with ClassCastException only when run, not
 * when the object is built.
 */
class InvalidationRunnableLibraryKinds(val target: Any, val kind: Int) : Runnable {

    // The flag is not used.
    constructor(holder: CallbackHolder, flag: Boolean) : this(holder, 29)

    /**
     * Reads the ids of invalidated tables from the modification log and, when any were found, runs
     * the tracker's callback runner before returning them. refreshAndNotify calls it inside its
     * read lock and a non-exclusive transaction. Rows holding ids 3, 3 and 5 give the set {3, 5};
     * no matching row gives an empty set and no callbacks.
     */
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

    /**
     * Does one refresh. Under the database's read lock it checks that the tracker is ready,
     * consumes the pending flag and reads the invalidated ids inside a transaction; then, with the
     * lock released, it hands the ids to every observer. A closed or failing database is logged
     * and treated as no change.
     */
    private fun refreshAndNotify() {
        val tracker = target as InvalidationTrackerHolder
        // The read lock is shared, so refreshes and other readers can hold it together, while a
        // holder of the write lock makes this run wait.
        val lock = tracker.database.readWriteLock.readLock()
        var invalidatedTableIds = emptySet<Int>()
        lock.lock()
        try {
            // This check comes before the flag is cleared, so a tracker that is not ready yet
            // leaves the refresh pending for a later run.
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
                // If the query or the callback runner throws, setTransactionSuccessful is skipped
                // and endTransaction rolls the transaction back before the exception reaches the
                // catches below.
                invalidatedTableIds = queryInvalidatedTableIds()
                c.setTransactionSuccessful()
            } finally {
                c.endTransaction()
            }
        } catch (e: IllegalStateException) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e)
            // Reset even when the ids were already read, since the failure may come from
            // setTransactionSuccessful or endTransaction; observers then hear nothing of a refresh
            // that did not complete.
            invalidatedTableIds = emptySet()
        } catch (e2: SQLiteException) {
            Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e2)
            invalidatedTableIds = emptySet()
        } finally {
            // Runs on every path, including the three early returns inside try, so the read lock
            // is never left held.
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

    /**
     * Each branch returns right after its work, so one call runs exactly one job.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // Calls c on the drawer layout with the stored gravity and true; a null fragment
                // or a null drawer layout makes this run do nothing.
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
                // Unlike kind 0, the layout is not null-checked, so it must be set when this runs.
                val drawer = target as DrawerFragment
                drawer.drawerLayout.e(false)
                return
            }
            12 -> {
                val fragment = target as FragmentTask
                fragment.execute()
                return
            }
            13 -> {
                // The group itself is passed as the view that became focusable.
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
                    // The socket is opened before the writer's lock is taken, so a slow connect
                    // does not hold that lock.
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
                    // The whole handshake request is written before any response byte is read.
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
                    // The output channel is attached before the writer thread starts below, so
                    // that thread has a channel when it first writes.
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
                // Writes queued buffers to the channel one at a time, in queue order, until closed
                // is set or the thread is interrupted.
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
                    // closeStreams runs whatever the state, after the error has already been
                    // reported to the handler.
                    handler.closeStreams()
                } catch (e2: InterruptedException) {
                    // Interrupted: stop writing.
                }
                return
            }
            27 -> {
                refreshAndNotify()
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
