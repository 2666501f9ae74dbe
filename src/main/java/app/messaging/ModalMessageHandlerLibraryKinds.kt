// The library-internal modes of ModalMessageHandler, moved out of it unchanged (LocalBroadcastManager
// delivery, PreferenceFragment list binding, the framework IntentService handler (the app's
// background.QueuedIntentService has its own), Firebase Sessions lifecycle client, AlertController button
// handler): copies of library code that the app itself does not create.
package app.messaging

import app.analytics.AnalyticsHelper
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import androidx.datastore.preferences.protobuf.h_2
import androidx.preference.PreferenceScreen
import broadcast.PendingBroadcast
import com.bumptech.glide.UserAndUiHelpers
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Flags
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PartnerConnectionResult
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserProfile
import coroutine.Launcher
import coroutine.ScopeFactory
import dates.DateKeys
import util.ValueUtils
import org.joda.time.format.DateTimeFormat
import app.account.AccountInfo
import app.reminder.AnalyticsLogger
import service.DataHolder
import sessions.SessionUpdateTask
import settings.FocusableGroupHolder
import settings.ViewTask
import store.IntakeStore
import sync.IntakeSaveListener
import app.bratevel.SyncManager
import app.bratevel.SyncState
import periphery.WidgetUpdater
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import kotlin.coroutines.CoroutineContext

/**
 * One Handler whose constructor fixes mode; handleMessage switches on mode first and on
 * message.what second, casting target to the type that mode needs.
 */
class ModalMessageHandlerLibraryKinds : Handler {

    val mode: Int
    /**
     * Left null by the no-argument constructor; being a var, it can be set afterwards.
     */
    var target: Any? = null

    /**
     * Mode 5 routes every message to the dialog branch at the end of handleMessage.
     */
    constructor() : super() {
        // Mode 2, and any other mode without its own branch, also reaches the dialog branch.
        mode = 5
    }

    /**
     * The general constructor: mode picks the branch of handleMessage, and the looper decides
     * which thread runs it.
     */
    constructor(target: Any?, looper: Looper, mode: Int) : super(looper) {
        this.mode = mode
        this.target = target
    }

    /**
     * Runs on the main looper. target holds the coroutine context used to launch session updates.
     */
    constructor(backgroundDispatcher: CoroutineContext) : super(Looper.getMainLooper()) {
        // Mode 4 here; target holds the CoroutineContext that the session branch casts back.
        mode = 4
        target = backgroundDispatcher
    }

    /**
     * For a what value with no case, modes 0 and 4 fall back to the base handler, while mode 1 and
     * the dialog branch drop the message; mode 3 does not look at what at all.
     */
    override fun handleMessage(message: Message) {
        when (mode) {
            0 -> {
                if (message.what == 1) {
                    // deliver all pending broadcasts to their registered receivers
                    val broadCastManager = target as BroadcastHub?
                    while (true) {
                        val vols: Array<PendingBroadcast?>
                        var count: Int
                        var vol: Int
                        // The queue is copied and cleared under the lock, and receivers are called
                        // outside it, so a receiver that posts a new broadcast does not block on
                        // the lock. The outer loop then picks up anything queued meanwhile.
                        synchronized(broadCastManager!!.lock) {
                            count = broadCastManager.pendingBroadcasts.size
                            if (count <= 0) {
                                // This returns from handleMessage itself and is the only way out
                                // of the delivery loop, reached once the queue is empty.
                                return
                            }
                            vols = arrayOfNulls(count)
                            broadCastManager.pendingBroadcasts.toArray(vols)
                            broadCastManager.pendingBroadcasts.clear()
                            vol = 0
                        }
                        while (vol < count) {
                            // toArray fills every slot because the array was sized to the queue's
                            // count, so the !! here holds.
                            val entry = vols[vol]!!
                            val receiverCount = entry.receivers.size
                            for (i in 0 until receiverCount) {
                                val cs = entry.receivers[i]
                                // Receivers flagged dead after the snapshot was taken are skipped,
                                // not called.
                                if (!cs.dead) {
                                    // Each receiver is given the hub's appContext and the
                                    // broadcast's intent, in the order the receivers were listed.
                                    cs.receiver.onReceive(broadCastManager.appContext, entry.intent as Intent?)
                                }
                            }
                            vol++
                        }
                    }
                } else {
                    // Messages other than 1 go to the base handler.
                    super.handleMessage(message)
                }
            }
            1 -> {
                when (message.what) {
                    // Nothing is bound while the manager has no preference screen yet; a later
                    // message 1 can try again.
                    1 -> {
                        val holder = target as FocusableGroupHolder?
                        val preferenceScreen = holder!!.preferenceManager!!.preferenceScreen as PreferenceScreen?
                        if (preferenceScreen != null) {
                            // A new adapter is built from the screen on every message, replacing
                            // any earlier one on the list view, and then l is called on the
                            // screen.
                            holder.listView!!.adapter = ViewTask(preferenceScreen)
                            preferenceScreen.l()
                        }
                    }
                }
            }
            3 -> {
                // Handles one started intent, then lets the service stop for that start id; arg1
                // carries the id and obj the intent.
                val dataHolder = target as DataHolder?
                val i = message.obj as Intent?
                val serviceName = dataHolder!!.serviceName
                // Messages on one looper run one after another, so intents are handled one at a
                // time in arrival order.
                dataHolder.handleIntent(i)
                // The start id is dropped from the pending set before stopSelf is called with that
                // same id.
                dataHolder.pendingStartIds.remove(message.arg1)
                dataHolder.stopSelf(message.arg1)
            }
            4 -> when (message.what) {
                3 -> {
                    // A message without data, or without this key, yields an empty update string.
                    val updateFromServer = message.data?.getString("SessionUpdateExtra") ?: ""
                    Log.d("SessionLifecycleClient", "Session update received.")
                    // Each message launches a new SessionUpdateTask carrying the received string,
                    // in a scope made from the context held in target.
                    Launcher.launch(ScopeFactory.create(target as CoroutineContext),
                        null,
                        null,
                        SessionUpdateTask(updateFromServer, null),
                        3)
                }
                else -> {
                    // Any message other than 3 is logged and handed to the base handler.
                    Log.w("SessionLifecycleClient", "Received unexpected event from the SessionLifecycleService: $message")
                    super.handleMessage(message)
                }
            }
            else -> when (message.what) {
                -3, -2, -1 -> {
                    // target must be a WeakReference to the dialog, and get() returns null once
                    // the dialog has been collected. The codes -1, -2 and -3 are passed unchanged
                    // as the clicked button.
                    val dialog = (target as WeakReference<DialogInterface>).get()
                    // obj must hold the click listener to call; any other object throws
                    // ClassCastException here.
                    val listener = message.obj as DialogInterface.OnClickListener
                    listener.onClick(dialog, message.what)
                }
                // In this mode, what 1 dismisses the dialog carried in obj.
                1 -> (message.obj as DialogInterface).dismiss()
            }
        }
    }
}
