// Library internals that the shrinker had merged into app.dispatch2.Dispatcher2 (Google Analytics measurement
// logging and sessions, Firebase Realtime Database child-change tracking, Tink provider lookup, Glide asset/uri
// fetchers, model loader factories and signature digest, object pool, Retrofit Gson converter and coroutine call
// adapter, materialize insets listener, ClipDescription content info, ads/measurement callbacks) and the obfuscated
// twin of the periphery updater's session-ready start (Y/E: its job runs in periphery.WidgetUpdater.onStart2).
// Also Dispatcher2's child-listener kinds 15/default (collectors for the minified screens M2.n_2/M2.s_2).
// Nothing in the app starts them; kept out of the build (build/excluded.txt) as a record of the original file.
package app.dispatch2

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.ChildEventListener
import B1.C_2
import B1.F_2
import B1.G_2
import B1.H_2
import B1.x_2
import C2.p_2
import M2.n_2
import V8.S_2
import V8.g_2
import V8.l_2
import W.u_2
import W4.B1_2
import W4.Y_2
import W4.m0
import W4.r0_2
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.ClipDescription
import android.content.ContentResolver
import android.content.res.AssetManager
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.bumptech.glide.load.data.j_2
import com.zalrano.hydrocoach.ui.pref.DeleteDataActivity
import com.zalrano.hydrocoach.ui.team.friend.FriendDetailActivity
import com.google.android.gms.common.internal.e_2
import com.google.android.gms.internal.ads.zzcgu
import com.google.android.gms.internal.measurement.zzr
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.common.util.concurrent.ThemeHelpers
import com.google.firebase.FirebaseNetworkException
import com.google.gson.JsonIOException
import com.mikepenz.materialize.view.ScrimInsetsFrameLayout
import com.revenuecat.purchases.Purchases
import e7.b0_2
import logging.ErrorLogger
import java.nio.Buffer
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.Security
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import k7.r_2
import app.reminder.AnalyticsLogger
import okhttp3.ResponseBody
import app.option.f_2

/**
 * Bundles many unrelated callback, factory and listener implementations behind one class, with
 * kind choosing which behaviour the shared target field supports. Constructors fill target with
 * the object the kind needs, such as a fresh collection, an 8-byte buffer, a content-info object
 * or an adapter, and each method casts target back to that type instead of checking kind. The
 * session methods form one path: checkSessionTimeout and checkForegroundSession both end in
 * startSession, and they share a start flag in the settings that startSession clears. Y drives the
 * updater start and teardown, and E only repeats it.
 */
class Dispatcher2LibraryKinds : x_2, B1.a_2, G_2, u_2, O5.f_2, g_2, b2.c_2, zzr, l_2, zzcgu, n2.f_2, e_2 {
    /**
     * The value is fixed per instance, and only i, onCancelled and onChildChanged branch on it;
     * the other methods rely on the target's type alone.
     */
    @JvmField
    val kind: Int

    /**
     * Target is mutable and untyped, and the collection and buffer kinds share it between callers,
     * which is why recycle, unmodifiableItems and e lock around it.
     */
    @JvmField
    var target: Any? = null

    /**
     * Kind 24 keeps the adapter for j, which casts target back to r_2 to read the JSON value;
     * owner is not stored.
     */
    constructor(owner: k7.l_2?, adapter: r_2) {
        kind = 24
        target = adapter
    }

    /**
     * Kind 7 gets the map trackChange uses, 8 the 8-byte buffer used by e, and 11 the deque
     * recycle fills. Kind 9 leaves target null, and every unlisted kind gets the set read by
     * unmodifiableItems.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            7 -> target = HashMap<Any?, Any?>()
            8 -> target = ByteBuffer.allocate(8)
            9 -> {}
            11 -> target = ArrayDeque<Any?>(0)
            13 -> target = ArrayList<Any?>()
            else -> target = HashSet<Any?>()
        }
    }

    /**
     * Kind 25 is set before the branch, so both SDK paths give the same kind but a different
     * target type.
     */
    constructor(contentUri: Uri, description: ClipDescription, linkUri: Uri?) {
        kind = 25
        // The implementation is chosen by SDK level; below 25, F2.h_2 is used.
        if (Build.VERSION.SDK_INT >= 25) {
            target = Y.f_2(contentUri, description, linkUri)
        } else {
            target = F2.h_2(contentUri, description, linkUri, 24)
        }
    }

    /**
     * Only the c field of the target is used, the log arguments are ignored, and a null c makes
     * this a no-op.
     */
    override fun zza(flag: Boolean, code: Int, text: String?, extra: String?) {
        val delegate = (target as a4.j_2).c
        if (delegate != null) {
            delegate.zzaa()
        }
    }

    override fun zza(level: Int, format: String?, args: List<*>, primary: Boolean, secondary: Boolean) {
        val owner = target as m0
        val log = (owner.a as r0_2).y
        r0_2.k(log)
        // Level is shifted down by one. Levels 2 and 5 pick among three loggers by the two flags,
        // and level 3 or anything outside 1..5 goes to log.B.
        val logger: Y_2 = when (level - 1) {
            // Example: level 1 maps to 0 and logs through log.C, level 4 maps to 3 and uses log.D,
            // and level 5 with primary false and secondary true uses log.y.
            0 -> log.C
            1 -> {
                if (primary) {
                    log.w
                } else if (!secondary) {
                    log.x
                } else {
                    log.f
                }
            }

            3 -> log.D
            4 -> {
                if (primary) {
                    log.z
                } else if (!secondary) {
                    log.A
                } else {
                    log.y
                }
            }

            else -> log.B
        }

        // One to three arguments select the matching overload. With none or more than three, only
        // the format is logged.
        when (args.size) {
            // The format's position differs by overload: second with one argument, first with
            // three.
            1 -> logger.b(args[0], format)
            2 -> logger.c(args[0], format, args[1])
            3 -> logger.d(format, args[0], args[1], args[2])
            else -> logger.a(format)
        }
    }

    // Merges a new child change with the change already recorded for the same key.
    fun trackChange(change: B6.c_2) {
        // The type is checked against 1, 2 and 4 before the map is touched.
        val eventType = change.a
        z6.l_2.b(
            "Only child changes supported for tracking",
            eventType == 2 || eventType == 4 || eventType == 1
        )
        val childKey = change.d
        z6.l_2.c(!childKey.equals(E6.c_2.d))
        // The map comes from the kind-7 constructor and holds at most one merged change per child
        // key.
        val changes = target as HashMap<E6.c_2, B6.c_2>
        if (changes.containsKey(childKey)) {
            // The !! holds because containsKey was just true and only non-null changes are ever
            // stored.
            val existing = changes[childKey]!!
            val existingType = existing.a
            val node = change.b
            // Merge rules: 1 then 2 becomes 4 keeping the first node as old. 2 then 1 cancels out.
            // 4 then 1 becomes 1 with the original old node. 2 then 4 stays 2 with the new node. 4
            // then 4 keeps the first old node. Anything else throws.
            if (eventType == 2 && existingType == 1) {
                // Example: a type-1 change with node X followed by a type-2 change with node Y is
                // recorded as type 4 with Y as its node and X passed as the old one.
                changes[childKey] = B6.c_2(4, node, childKey, null, existing.b)
                return
            }
            if (eventType == 1 && existingType == 2) {
                changes.remove(childKey)
                return
            }
            val oldNode = existing.c
            if (eventType == 1 && existingType == 4) {
                changes[childKey] = B6.c_2(1, oldNode, childKey, null, null)
                return
            }
            if (eventType == 4 && existingType == 2) {
                changes[childKey] = B6.c_2(2, node, childKey, null, null)
                return
            }
            if (eventType != 4 || existingType != 4) {
                throw IllegalStateException("Illegal combination of changes: $change occurred after $existing")
            }
            changes[childKey] = B6.c_2(4, node, childKey, null, oldNode)
            return
        }
        // A key seen for the first time is stored as the change itself.
        changes[childKey] = change
    }

    /**
     * Snapshot and value callbacks here are accepted and do nothing.
     */
    override fun b(snapshot: DataSnapshot) {
    }

    override fun l(value: Y5.j_2) {}

    override fun v(value: Y5.j_2) {}

    @Throws(GeneralSecurityException::class)
    override fun g(): Any? {
        // Providers are tried in this order and the first one that succeeds wins. Absent providers
        // are skipped, and only the first failure is kept as the cause, which stays null if none
        // is installed.
        val providerNames = arrayOf("GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt")
        var firstError: Exception? = null
        val iterator = providerNames.iterator()

        while (iterator.hasNext()) {
            val name = iterator.next()
            val provider = Security.getProvider(name)
            if (provider != null) {
                try {
                    return (target as O5.h_2).r(provider)
                } catch (e: Exception) {
                    if (firstError == null) {
                        firstError = e
                    }
                }
            }
        }

        // Reached only when every listed provider was absent or threw; for example, if only
        // Conscrypt is installed and it fails, its exception becomes the cause.
        throw GeneralSecurityException("No good Provider found.", firstError)
    }

    /**
     * Fields are cleared before pooling so queued items hold no earlier references, and the lock
     * guards the shared deque.
     */
    @Synchronized
    fun recycle(item: u1.c_2) {
        item.b = null
        item.c = null
        (target as ArrayDeque<Any?>).offer(item)
    }

    /**
     * Kinds 2 and 3 wrap the asset manager or resources held in target, and every other kind
     * builds H_2 around this instance; the factory argument is not read.
     */
    override fun i(factory: C_2): B1.w_2 {
        return when (kind) {
            2 -> {
                val assets = target as AssetManager
                B1.b_2(0, assets, this)
            }

            3 -> {
                val resources = target as Resources
                B1.b_2(resources, F_2.b)
            }

            else -> H_2(this)
        }
    }

    /**
     * The lock is the set itself, so code that also locks the set is kept out while the view is
     * being made.
     */
    fun unmodifiableItems(): Set<Any?> {
        // The returned set is a read-only live view, not a copy, so reads after this block are
        // outside the lock.
        return synchronized(target as HashSet<Any?>) {
            Collections.unmodifiableSet(target as HashSet<Any?>)
        }
    }

    // Feeds the data followed by the value as 8 bytes into the digest.
    override fun e(bytes: ByteArray, value: Any?, digest: MessageDigest) {
        // A value that is not a Long throws ClassCastException before the digest is updated.
        val number = value as Long
        digest.update(bytes)
        // The buffer is shared, so resetting and writing happen under one lock. Without
        // position(0), the second putLong would overflow the 8 bytes. The default order is
        // big-endian, so 1 becomes 00 00 00 00 00 00 00 01.
        synchronized(target as ByteBuffer) {
            val buffer = target as ByteBuffer
            (buffer as Buffer).position(0)
            digest.update(buffer.putLong(number).array())
        }
    }

    override fun a() {
        // An exception from finish is ignored.
        try {
            (target as BroadcastReceiver.PendingResult).finish()
        } catch (e: Exception) {
        }
    }

    override fun j(value: Any?): Any? {
        val body = value as ResponseBody
        val reader = body.a()
        val jsonReader = s7.a_2(reader)
        jsonReader.b = false
        try {
            val result = (target as r_2).a(jsonReader)
            // Leftover content after the value fails the read, and the body is closed either way.
            if (jsonReader.O() != 10) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
            return result
        } finally {
            body.close()
        }
    }

    /**
     * k needs nothing from target, while q needs target to be a ContentResolver; both tag their
     * fetcher with 1.
     */
    override fun k(manager: AssetManager, path: String): com.bumptech.glide.load.data.e_2 {
        return j_2(manager, path, 1)
    }

    override fun q(uri: Uri): com.bumptech.glide.load.data.e_2 {
        return com.bumptech.glide.load.data.a_2(target as ContentResolver, uri, 1)
    }

    /**
     * Both outcomes resume the continuation held in target, failure with the exception and success
     * with the whole response.
     */
    override fun onFailure(call: V8.d_2, e: Throwable) {
        (target as o8.n_2).resumeWith(Result.failure<Any?>(e))
    }

    override fun onResponse(call: V8.d_2, response: S_2) {
        (target as o8.n_2).resumeWith(Result.success<Any?>(response))
    }

    override fun p(view: View, insets: W.r0_2): W.r0_2 {
        val layout = target as ScrimInsetsFrameLayout
        // The rect is created once and reused. Drawing is enabled only when layout.a is set.
        if (layout.b == null) {
            layout.b = Rect()
        }
        layout.b.set(insets.b(), insets.d(), insets.c(), insets.a())
        layout.setWillNotDraw(layout.a == null)
        layout.postInvalidateOnAnimation()
        return insets.a.c()
    }

    /**
     * Runs the same expiry test as checkSessionTimeout, but starts a session itself only when the
     * process is in the foreground; on expiry the start flag is set either way, so a background
     * expiry leaves the start pending.
     */
    fun checkForegroundSession() {
        val component = target as B1_2
        component.h()
        val service = component.a as r0_2
        val settings = service.x
        r0_2.i(settings)
        if (settings.r(System.currentTimeMillis())) {
            val reloaded = service.x
            r0_2.i(reloaded)
            reloaded.C.a(true)
            val runningInfo = ActivityManager.RunningAppProcessInfo()
            ActivityManager.getMyMemoryState(runningInfo)
            // 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND, so a session starts only when
            // settings.r reports true and the process is in the foreground.
            if (runningInfo.importance == 100) {
                val log = service.y
                r0_2.k(log)
                log.D.a("Detected application was in foreground")
                // A second currentTimeMillis call is made here, so the session time can be
                // slightly later than the time that was tested.
                startSession(System.currentTimeMillis())
            }
        }
    }

    /**
     * Records a session start: stores the time, logs an _sid value and an _s event, and then an
     * _ssr event when a stored value exists.
     */
    fun startSession(timestampMillis: Long) {
        val component = target as B1_2
        component.h()
        val service = component.a as r0_2
        // Nothing is recorded unless service.e() is true.
        if (service.e()) {
            val settings = service.x
            r0_2.i(settings)
            settings.G.b(timestampMillis)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val log = service.y
            r0_2.k(log)
            log.D.b(elapsedRealtime, "Session started, time")
            // The session id is the start time in whole seconds, so 12_345_678 ms gives 12_345.
            val sessionId = timestampMillis / 1000
            val events = service.F
            r0_2.j(events)
            // The _sid value and the _s event carry the same timestamp and id, so both describe
            // one session.
            events.D(timestampMillis, sessionId, "auto", "_sid")
            r0_2.i(settings)
            settings.H.b(sessionId)
            // Clears the flag that checkSessionTimeout reads, so one start is not repeated.
            settings.C.a(false)
            val meta = Bundle()
            meta.putLong("_sid", sessionId)
            r0_2.j(events)
            events.u("auto", "_s", meta, timestampMillis)

            val sourceNotDset = settings.M.A()
            // "_ssr" is sent only when the stored value is non-empty.
            if (!TextUtils.isEmpty(sourceNotDset)) {
                val ssrParams = Bundle()
                ssrParams.putString("_ffr", sourceNotDset)
                r0_2.j(events)
                events.u("auto", "_ssr", ssrParams, timestampMillis)
            }
        }
    }

    /**
     * The given time is always stored, and a session starts when the flag was set by this call or
     * left set earlier. If service.e() is false, startSession leaves the flag set, so the next
     * call tries again.
     */
    fun checkSessionTimeout(timestampMillis: Long): Unit {
        val component = target as B1_2
        component.h()
        component.m()
        val service = component.a as r0_2
        val settings = service.x
        r0_2.i(settings)
        // An expiry sets the start flag. The new time is stored before the flag is read, and
        // startSession clears the flag again.
        val expired = settings.r(timestampMillis)
        if (expired) {
            val reloaded = service.x
            r0_2.i(reloaded)
            reloaded.C.a(true)
            // service.n().q() runs only on expiry, before the new time is stored and before any
            // session starts.
            service.n().q()
        }
        r0_2.i(settings)
        settings.G.b(timestampMillis)
        val current = settings.C.b()
        val startSessionFlag = current
        if (startSessionFlag) {
            startSession(timestampMillis)
        }
    }

    override fun Y() {
        val ready = AnalyticsLogger.hasUser()
        val updater = target as Z5.u_2
        // If any d_2 check fails, the updater is torn down and its connection closed and cleared.
        if (!ready || !AnalyticsLogger.isLoaded() || !AnalyticsLogger.isLoaded() || !AnalyticsLogger.hasUser()) {
            AnalyticsLogger.unregister(updater.a)
            updater.c()
            val connection = updater.w as b2.c_2?
            if (connection != null) {
                connection.a()
            }
            updater.w = null
            return
        }
        // The state is copied into f and the registration dropped before the start checks, so a
        // skipped start leaves no registration either.
        updater.f = AnalyticsLogger.getState()
        AnalyticsLogger.unregister(updater.a)
        // Starts nothing unless b is set and e, a and w are all present.
        if (!updater.b || updater.e == null || updater.a == null || updater.w == null) {
            // Returning here keeps w open and d unset; only failed checks and failed starts tear
            // down.
            return
        }
        try {
            // "empty" stands in for a blank name in the thread name.
            val threadName = "PeripheryUpdater [${if (TextUtils.isEmpty(updater.a)) "empty" else updater.a}]"
            val thread = HandlerThread(threadName)
            // The thread is stored in d before it starts, so the updater holds it from the moment
            // it exists.
            updater.d = thread
            thread.start()
            // The work runs on the new thread's looper through an A2.f_2 of kind 18 that wraps the
            // updater.
            Handler(thread.looper).post(A2.f_2(updater, 18))
        } catch (e: Exception) {
            // A failed start gets the same teardown as a failed check.
            ErrorLogger.logException(e)
            updater.c()
            (updater.w as b2.c_2?)?.a()
            updater.w = null
        }
    }

    override fun E() {
        // E reuses Y, so both entry points share the same checks and teardown.
        Y()
    }

    // Kind 15 and the default of Dispatcher2's child listener (moved here from Dispatcher2.kt): snapshot
    // collectors for the minified screens M2.n_2 and M2.s_2, which stand nowhere in the tree; nothing in the app
    // creates a Dispatcher2 of these kinds or registers one with such a target.
    fun onCancelled(error: DatabaseError) {
        // Only kind 15 reacts to a cancelled listen, and other kinds ignore the error.
        when (kind) {
            15 -> n_2.k(target as n_2)
        }
    }

    fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
        when (kind) {
            // Snapshots are cached by snapshot.getRef().key, and a later one with the same key replaces
            // the earlier.
            15 -> (target as n_2).N.put(snapshot.getRef().key, snapshot)

            else -> (target as M2.s_2).e.put(snapshot.getRef().key, snapshot)
        }
    }

}
