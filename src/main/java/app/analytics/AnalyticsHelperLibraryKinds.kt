// Library internals that had been merged into app.analytics.AnalyticsHelper (kinds 1-23: FirebaseUI
// terms text, Firebase Installations cross-process lock, Realtime Database compound hash and node
// hashing, Room invalidation, gradient stops, Crashlytics analytics listener, RevenueCat offerings
// callback, Firebase config cache, job/load callbacks). Nothing in the app starts them; kept out of
// the build (build/excluded.txt) as a record of the original file.
package app.analytics

import android.app.job.JobParameters
import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.widget.TextView

import callbacks.LoadCallbacks

import clx.ClxEventReceiver

import com.zalrano.hydrocoach.services.PeripheryUpdatePeriodicJobService
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Discount
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings
import com.google.android.gms.common.internal.O_2
import com.google.android.gms.internal.measurement.zzo
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.analytics.FirebaseAnalytics
import com.revenuecat.purchases.Offerings
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback

import configs.ConfigCache

import connectors.Connector

import core.Ordinals
import core.Row
import core.Variable

import days.DiaryDay

import errors.LoadError

import events.EventReceiver

import factories.Factory

import filters.Filter

import helpers.CupThemeNames
import helpers.CupTypeNames
import helpers.SyncHelper

import invalidation.InvalidationCallback

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.util.Collections
import java.util.Locale
import java.util.Stack
import java.util.concurrent.atomic.AtomicInteger

import jobs.JobCallback

import links.LinkSpan

import nodes.ChildKey
import nodes.HashBuilder
import nodes.HashVisitor
import nodes.LeafNode
import nodes.Node
import nodes.ParentNode

import purchase.PurchaseScreen

import queries.QueryEntry
import queries.QueryPath

import receivers.DefaultEventReceiver

import logging.ErrorLogger

import repo.LocalSource
import repo.RemoteSource
import repo.Repository

import results.TaskResult

import services.ContextService
import services.ServiceConfig

import sources.Source

import state.DataListener
import state.DataManager

import store.Store

import sync.PeripherySync

import tracking.TrackedEvent

import ui.FlowSettings

import units.AmountFormatter
import units.Amounts
import units.UnitSystem

import util.Connectors
import util.InstanceProvider

/**
 * Helper for analytics events and several other callbacks; [kind] tells which role an instance plays.
 */
class AnalyticsHelperLibraryKinds : Factory, zzo, DataListener, OnSuccessListener<Any?>, LoadCallbacks,
    ReceiveOfferingsCallback, Filter {
    /**
     * Chooses the role of an instance. Each constructor sets a fixed code: 14 collects strings, 3
     * is a compound hash, 1 holds a row, 18 builds terms text, 12 holds a store, 6 holds
     * invalidation, 5 is a gradient and 23 is a query filter. The other methods assume that the
     * matching constructor filled primary and secondary.
     */
    var kind: Int = 0
    /**
     * Payload that depends on the role: the string list for kind 14, the posts for kind 3, the
     * color IntArray for kind 5, the Context for kind 18 and the table names for kind 6.
     */
    var primary: Any? = null
    /**
     * Second payload that depends on the role: the target for kind 14, the hashes for kind 3, the
     * stop positions for kind 5, the synchronized map for kind 12 and the QueryPath for kind 23.
     */
    var secondary: Any? = null
    /**
     * Kind 14 starts with an empty list that putString fills with "key=value" entries; toString
     * prints them under the target's simple class name.
     */
    constructor(target: Any?) {
        this.kind = 14
        O_2.i(target)
        this.secondary = target
        this.primary = ArrayList<String>()
    }

    constructor(posts: List<*>, hashes: List<*>) {
        this.kind = 3
        // A compound hash of n hashes is split by n-1 posts. For 3 hashes exactly 2 posts are
        // accepted, and any other count throws before either field is stored.
        if (posts.size != hashes.size - 1) {
            throw IllegalArgumentException("Number of posts need to be n-1 for n hashes in CompoundHash")
        }
        this.primary = posts
        this.secondary = hashes
    }

    constructor(row: Row) {
        this.kind = 1
        this.secondary = row
    }

    constructor(context: Context, settings: FlowSettings, buttonRes: Int) {
        this.kind = 18
        // Only the context is kept; replaceLinkPlaceholder reads it back from primary to resolve
        // link texts and build link spans.
        this.primary = context
    }

    constructor(store: Store) {
        this.kind = 12
        // Wrapping the map in Collections.synchronizedMap makes each single get or put on it
        // thread-safe, but iteration still needs outside locking.
        this.secondary = Collections.synchronizedMap(HashMap<Any?, Any?>())
        this.primary = store
    }

    constructor(tables: Array<String>, callback: InvalidationCallback) {
        this.kind = 6
        this.secondary = callback
        this.kind = 6
        this.primary = tables
    }

    constructor(colors: ArrayList<*>, positions: ArrayList<*>) {
        this.kind = 5
        // Colors and positions are parallel lists: colors[i] is drawn at positions[i]. Positions
        // must hold at least as many entries as colors, and the elements must be Int and Float, or
        // the copy throws.
        val size = colors.size
        this.primary = IntArray(size)
        this.secondary = FloatArray(size)
        for (i in 0 until size) {
            (this.primary as IntArray)[i] = colors[i] as Int
            (this.secondary as FloatArray)[i] = positions[i] as Float
        }
    }

    constructor(startColor: Int, endColor: Int) {
        this.kind = 5
        // Two-stop gradient: the start color at 0 and the end color at 1.
        this.primary = intArrayOf(startColor, endColor)
        this.secondary = floatArrayOf(0.0f, 1.0f)
    }

    constructor(startColor: Int, centerColor: Int, endColor: Int) {
        this.kind = 5
        // Three evenly spaced stops: the start at 0, the center at 0.5 and the end at 1.
        this.primary = intArrayOf(startColor, centerColor, endColor)
        this.secondary = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    constructor(flag: Boolean, ids: List<*>, path: QueryPath) {
        this.kind = 23
        // matches reads these ids as an exclusion list and the path as the scope to test entries
        // against.
        this.primary = ids
        this.secondary = path
    }

    companion object {
        @JvmStatic
        fun setTermsLinks(context: Context, settings: FlowSettings, buttonRes: Int, postRes: Int, textView: TextView) {
            val analyticsHelper = AnalyticsHelper(context, settings, buttonRes)
            // A buttonRes of -1 means the text has no button placeholder, so only the terms and
            // privacy tokens are passed.
            val hasButton = buttonRes != -1
            // The format arguments are the placeholder tokens themselves, so the formatted text
            // holds %BTN%, %TOS% and %PP% wherever the resource puts its arguments. The tokens are
            // then swapped in place. If either URL is empty, no text is built at all.
            val str = if (TextUtils.isEmpty(settings.termsUrl) || TextUtils.isEmpty(settings.privacyUrl)) null else context.getString(postRes, *if (hasButton) arrayOf("%BTN%", "%TOS%", "%PP%") else arrayOf("%TOS%", "%PP%"))
            if (str != null) {
                // The builder is kept in secondary because replaceLinkPlaceholder edits secondary
                // rather than a local variable.
                val builder = SpannableStringBuilder(str).also { analyticsHelper.secondary = it }
                val indexOf = builder.toString().indexOf("%BTN%")
                if (indexOf != -1) {
                    val str2 = context.getString(buttonRes)
                    (analyticsHelper.secondary as SpannableStringBuilder).replace(indexOf, 5 + indexOf, str2)
                }
                // Each call searches the current text again, so the change in length caused by an
                // earlier replacement does not move the later token's index.
                analyticsHelper.replaceLinkPlaceholder(2131952208, "%TOS%", settings.termsUrl)
                analyticsHelper.replaceLinkPlaceholder(2131952185, "%PP%", settings.privacyUrl)
            }
            // Without LinkMovementMethod, taps on the LinkSpan ranges would not be dispatched to
            // the spans.
            textView.movementMethod = LinkMovementMethod.getInstance()
            // When the URLs are missing, the text view receives whatever secondary held after the
            // AnalyticsHelper constructor.
            textView.text = analyticsHelper.secondary as SpannableStringBuilder?
        }

        /**
         * Acquires a cross-process lock for the fid generation, blocking until it is held.
         * Returns null if the lock could not be created or acquired.
         */
        @JvmStatic
        fun acquireCrossProcessLock(context: Context): AnalyticsHelper? {
            var fileChannel: FileChannel? = null
            var fileLock: FileLock? = null
            try {
                // The lock file lives in the app's files directory, so every process of the app
                // locks the same file.
                val lockFile = File(context.filesDir, "generatefid.lock")
                fileChannel = RandomAccessFile(lockFile, "rw").channel
                // lock() blocks until no other process holds an exclusive lock on the file.
                fileLock = fileChannel.lock()
                // The channel and the lock are handed over still open; they must stay open for as
                // long as the lock should be held.
                return AnalyticsHelper(7, fileChannel, fileLock)
            } catch (ex: Throwable) {
                // Only I/O failures, errors and overlapping locks are ignored
                if (ex !is IOException && ex !is Error && ex !is OverlappingFileLockException) {
                    throw ex
                }
                Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", ex)
                // Either handle may be null, depending on where the failure happened. For example,
                // if lock() fails, only the channel is open and only it is closed.
                if (fileLock != null) {
                    try {
                        fileLock.release()
                    } catch (ignored: IOException) {
                    }
                }
                if (fileChannel != null) {
                    try {
                        fileChannel.close()
                    } catch (ignored: IOException) {
                    }
                }
                return null
            }
        }

        /**
         * A leaf appends its hash representation to the current chunk; a parent recurses through
         * HashVisitor over its children.
         */
        fun updateHash(node: Node, hasher: HashBuilder) {
            if (node.isLeafNode()) {
                val leaf: Node = node as LeafNode
                hasher.ensureRange()
                // The path of the last leaf is recorded so the builder knows where the current
                // chunk ends.
                hasher.lastLeafPath = hasher.currentPath
                hasher.builder.append(leaf.hashRepresentation(2))
                // Marks that the next append needs a separator before it.
                hasher.needsSeparator = true
                val options = hasher.options
                // Close the chunk once it is too long, unless the next key is the priority key
                if (hasher.builder.length > options.chunkSize &&
                    (hasher.pathFor(hasher.currentPath).isEmpty() ||
                        !hasher.pathFor(hasher.currentPath).back().equals(ChildKey.PRIORITY))
                ) {
                    hasher.endChunk()
                }
                return
            }
            // An empty non-leaf node has no children to hash, so it is rejected rather than
            // producing an empty chunk.
            if (node.isEmpty()) {
                throw IllegalArgumentException("Can't calculate hash on empty node!")
            }
            if (node !is ParentNode) {
                throw IllegalStateException("Expected children node, but got: $node")
            }
            node.forEachChild(HashVisitor(hasher), true)
        }
    }

    override fun toString(): String {
        return when (this.kind) {
            1 -> {
                val variable = primary as Variable?
                var s = "[ "
                if (variable != null) {
                    // Appends the first nine strengths, each followed by a space; the list is
                    // empty when primary is null.
                    for (i in 0 until 9) {
                        s = s + (primary as Variable).strengths[i] + " "
                    }
                }
                s + "] " + (primary as Variable?)
            }

            14 -> {
                val stringBuilder = StringBuilder(100)
                stringBuilder.append(this.secondary!!.javaClass.simpleName)
                stringBuilder.append('{')
                val items = this.primary as ArrayList<*>
                val size = items.size
                // Example: the entries "a=1" and "b=2" with a String target give "String{a=1,
                // b=2}". A comma goes between entries but not after the last one.
                for (i2 in 0 until size) {
                    stringBuilder.append(items[i2] as String?)
                    if (i2 < size - 1) {
                        stringBuilder.append(", ")
                    }
                }
                stringBuilder.append('}').toString()
            }

            else -> super.toString()
        }
    }

    override fun get(): Any {
        // Kind 4 builds a ContextService from a provided Context and config; every other kind
        // builds a Repository from a local and a remote source.
        return when (kind) {
            4 -> {
                val context = (primary as InstanceProvider).instance as Context
                val config = (secondary as InstanceProvider).get()
                ContextService(context, config as ServiceConfig)
            }

            else -> {
                val localSource = (primary as Source).get() as LocalSource
                val remoteSource = (secondary as Source).get() as RemoteSource
                Repository(localSource, remoteSource)
            }
        }
    }

    override fun onLoadError(error: LoadError) {
    }

    override fun matches(item: Any?): Boolean {
        val entry = item as QueryEntry
        val id = entry.id
        // An entry whose id is on the exclusion list never matches. Any other entry matches when
        // either path includes the other: with the path /a, both /a/b and / match.
        if (!(primary as List<*>).contains(id)) {
            val entryPath = entry.path
            val path = this.secondary as QueryPath
            if (entryPath.includes(path) || path.includes(entryPath)) {
                return true
            }
        }
        return false
    }

    override fun onChanged() {
        // A change in the data re-runs the same readiness check as the first load.
        onReady()
    }

    override fun onReady() {
        val initialized = DataManager.isInitialized()
        val peripherySync = secondary as PeripherySync
        // Runs the sync only once DataManager is initialized and both the user and the settings
        // are loaded. Otherwise the listener is removed and the sync finishes with false.
        if (initialized && DataManager.isUserLoaded() && DataManager.isSettingsLoaded() && DataManager.isInitialized()) {
            peripherySync.user = DataManager.getUser()
            // The listener is removed first so that later data changes do not start the sync a
            // second time.
            DataManager.removeListener(peripherySync.listener)
            val intent = peripherySync.intent
            var day: Long?
            if (intent.getBooleanExtra("drinklogcrud.dodboperation", false)) {
                // -5364666000000 marks a missing day extra
                val longExtra = intent.getLongExtra("drinklogcrud.drinklog.diarydayday", -5364666000000L)
                day = longExtra
                if (longExtra == -5364666000000L) {
                    // When the day extra is absent, the sync falls back to the start of the user's
                    // current diary day.
                    day = DiaryDay.of(peripherySync.user.getToday()).start.toMillis()
                }
            } else {
                day = null
            }

            // pendingIds is rebuilt on every run, but syncedIds is kept, so connectors that have
            // already synced are skipped.
            peripherySync.pendingIds = Stack()
            if (peripherySync.syncedIds == null) {
                peripherySync.syncedIds = HashMap()
            }

            val context = primary as Context
            for (connector in Connectors.getAll(context) as ArrayList<Connector>) {
                // Queues only connectors that have not synced yet and that have at least one
                // supported transaction type enabled in settings.
                if (peripherySync.syncedIds.containsKey(connector.uniqueId) ||
                    !connector.isAnyTransactionTypeSupportedAndEnabledInSettings(context)
                ) {
                    continue
                }
                peripherySync.pendingIds.push(connector.uniqueId)
            }

            if (peripherySync.isFinished()) {
                return
            }

            // The order of precedence is: pending connectors are synced from the day, then a lone
            // day is synced, and otherwise the sync completes.
            if (!peripherySync.pendingIds.empty()) {
                peripherySync.syncFrom(day)
                return
            }

            if (day != null) {
                peripherySync.syncDay(day)
                return
            }

            peripherySync.complete()
            return
        }
        DataManager.removeListener(peripherySync.listener)
        peripherySync.finish(false)
    }

    override fun onTrackingStarted(event: TrackedEvent) {
    }

    override fun onTrackingStopped(event: TrackedEvent) {
    }

    fun putString(value: Any?, key: String?) {
        (this.primary as ArrayList<String>).add("$key=$value")
    }

    fun replaceLinkPlaceholder(stringId: Int, part: String, url: String?) {
        // Only the first occurrence of the placeholder is replaced; the method does nothing when
        // the placeholder is absent.
        val indexOf = (secondary as SpannableStringBuilder).toString().indexOf(part)
        if (indexOf != -1) {
            val context = primary as Context
            val str = context.getString(stringId)
            (secondary as SpannableStringBuilder).replace(indexOf, part.length + indexOf, str)
            // The span end is computed from the length of the replacement text, not the
            // placeholder. For example, "%TOS%" at index 10 replaced by "Terms" gives a span from
            // 10 to 15.
            val end = str.length + indexOf
            (secondary as SpannableStringBuilder).setSpan(LinkSpan(context, url), indexOf, end, 0)
        }
    }

    fun releaseCrossProcessLock() {
        try {
            (secondary as FileLock).release()
            (primary as FileChannel).close()
        } catch (ex: IOException) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", ex)
        }
    }

    fun onAnalyticsMessage(msg: Int, extras: Bundle) {
        val locale = Locale.US
        val message = "Analytics listener received message. ID: $msg, Extras: $extras"
        // Level 2 is Log.VERBOSE, so the message is written only when verbose logging is enabled
        // for that tag.
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", message, null)
        }
        val name = extras.getString("name")
        // Events without a "name" are dropped. A missing "params" bundle becomes an empty one, so
        // routing can still read "_o".
        if (name != null) {
            var params = extras.getBundle("params")
            if (params == null) {
                params = Bundle()
            }
            // An "_o" value of "clx" routes the event to the receiver in primary, and anything
            // else to the one in secondary. A null receiver drops the event.
            val receiver: EventReceiver? = if ("clx" == params.getString("_o")) {
                primary as ClxEventReceiver?
            } else {
                secondary as DefaultEventReceiver?
            }
            receiver?.onEvent(params, name)
        }
    }

    /**
     * Reports the failed offerings request and shows an error message.
     */
    override fun onError(e: PurchasesError) {
        ErrorLogger.logException(RuntimeException("purchase error: " + e.message))
        val screen = secondary as PurchaseScreen
        screen.showMessage(screen.getString(2131951998), false)
    }

    /**
     * Called when there are new [Offerings] available
     *
     * @param offerings New [Offerings]
     */
    override fun onReceived(offerings: Offerings) {
        val screen = secondary as PurchaseScreen
        // The offerings are stored before purchaseProduct, so the purchase of the product id in
        // primary can read them.
        screen.offerings = offerings
        screen.purchaseProduct(primary as String?)
    }

    override fun zza(connectorName: String?): String? {
        // Looks up the map cached under the key in primary. The method returns null when that map
        // or the connectorName entry is missing.
        val content = (secondary as ConfigCache).entries.get(primary as String?) as Map<*, *>?
        if (content != null && content.containsKey(connectorName)) {
            return content[connectorName] as String?
        }
        return null
    }

    override fun onSuccess(result: Any?) {
        val taskResult = result as TaskResult
        (primary as TaskCompletionSource<Any?>).setResult(taskResult)
        SyncHelper.onSyncFinished(secondary as Context)
    }
}
