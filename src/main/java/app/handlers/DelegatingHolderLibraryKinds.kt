/*
 * Gathers many unrelated callbacks in one class: the constructor's kind and the untyped target
 * decide which methods make sense. Each method casts target to what it needs, such as an
 * InputStream for the byte readers, a DeferredDeepLinkHandler for the deep-link methods, or a
 * future or continuation for the HTTP callbacks. A method that does not fit the instance's target
 * fails with ClassCastException. Only get, buildLoader, onFailure, onResponse and the dashboard
 * methods branch on kind. Within a group the methods build on each other: readUnsignedShort uses
 * readByte, and logEvent writes the state that hasLastSyncTime and isSyncDue read.
 */
package app.handlers

// The library-internal kinds of DelegatingHolder, moved out of it unchanged (image-loader asset/uri
// loaders and header reader, FIDO client call, deferred deep links, WebView boundary, font provider query,
// ViewModel lookup, HTTP call to future/coroutine, ad metrics, key and pool sources), plus what nothing in the
// app creates any more: the broadcast work kind and the dashboard/statistic kinds 11 and 12, whose jobs now
// run in app.dashboard.DashboardLoadCallback and app.dashboard.StatisticChildListener.
import app.loader.AssetLoader
import app.loader.DefaultLoaderFactory
import app.loader.LoaderFactory
import app.loader.LoaderProvider
import app.loader.RequestContext
import app.loader.ResourceLoader
import app.loader.UriFetcherFactory

import app.credential.CredentialInfo

import fido.FidoClient
import app.fido.FidoResultCallback

import app.http.HttpCall
import app.http.HttpCallback
import app.http.HttpResponse
import app.http.ResponseFuture

import app.deeplink.ConfigKey
import app.deeplink.ConfigKeys
import app.deeplink.DeferredDeepLinkHandler

import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DataSnapshot
import app.realtime.SnapshotListener

import app.imaging.ByteReader
import app.broadcast.BroadcastHandler
import app.inject.InstanceSource
import app.crypto.EngineSource
import app.crypto.KeyProvider
import app.webview.WebViewBridge
import app.reminder.AnalyticsLogger
import app.session.SyncCallbacks
import app.fonts.ProviderQuery
import app.events.StateEvent
import util.ValueUtils
import logging.ErrorLogger
import app.analytics.AnalyticsHelper
import dates.DateKeys
import app.diary.DiaryDayFragment
import app.diary.DiaryFragment
import app.dashboard.DashboardFragment
import app.dashboard.StatisticFragment
import app.bratevel.SyncManager
import app.ads.MetricsHolder
import app.receivers.BroadcastWork
import app.background.BroadcastTask
import app.boundary.ProxyFactory
import app.pools.ObjectPool2
import app.factories.ObjectFactory
import app.providers.PoolFactory
import app.coroutines.ContinuationHandle
import app.async.Completions
import app.intake.listeners.HandshakeHelper
import app.screens.ViewModelHost

import android.app.job.JobParameters
import android.content.BroadcastReceiver
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.content.res.Resources
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.webkit.WebView

import androidx.lifecycle.ViewModel
import androidx.work.impl.WorkDatabase_Impl

import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser.Reader.EndOfFileException
import com.zalrano.hydrocoach.services.WeatherForecastOfTodaySyncJobService
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.IntakeEntry
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData
import com.google.android.gms.common.api.internal.v_2
import com.google.android.gms.internal.ads.zzfpa
import com.google.android.gms.internal.fido.zzp
import com.google.android.gms.internal.fido.zzs
import com.google.android.gms.tasks.TaskCompletionSource

import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.Collections

import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.joda.time.DateTime

import retrofit2.HttpException
/** Shared implementation of many callbacks; [kind] selects the behaviour and [target] holds the object it works on. */
class DelegatingHolderLibraryKinds(@JvmField var target: Any?, @JvmField val kind: Int) : LoaderProvider, LoaderFactory,
    UriFetcherFactory, SnapshotListener, ByteReader, BroadcastHandler, InstanceSource, v_2<Any?, Any?>, EngineSource,
    WebViewBridge, HttpCallback, zzfpa, SyncCallbacks, ProviderQuery {

    /**
     * The client is not kept; accept() is later given it and sends target, the credential info.
     */
    constructor(client: FidoClient?, credentialInfo: CredentialInfo?) : this(credentialInfo, 9)

    /**
     * Kind 14 starts with no target; every other kind gets its own fresh list.
     */
    constructor(kind: Int) : this(if (kind == 14) null else ArrayList<Any?>(), kind)

    /**
     * The map is copied before wrapping, so later changes to the builder do not show through.
     */
    constructor(experimentsBuilder: com.bumptech.glide.f_2) : this(Collections.unmodifiableMap(HashMap(experimentsBuilder.a)), 27)

    /**
     * The database becomes target under kind 0, so get() returns it unchanged.
     */
    constructor(source: WorkDatabase_Impl) : this(source, 0) {
        EntityAdapter(source, 3)
    }

    /**
     * The owner's store, factory and creation extras go into one HandshakeHelper, which
     * getViewModel later takes back out of target.
     */
    constructor(owner: ViewModelHost) : this(
        HandshakeHelper(owner.viewModelStore, owner.defaultViewModelProviderFactory, owner.defaultViewModelCreationExtras),
        26
    )

    /**
     * acquireUnstableContentProviderClient returns null when no provider matches the uri; close
     * and queryProvider allow for that.
     */
    constructor(connection: Context, supplier: Uri) : this(connection.contentResolver.acquireUnstableContentProviderClient(supplier), 16)

    /**
     * Delegates to handleBroadcast, so this start callback and a direct call do the same work.
     */
    override fun onStart2() {
        handleBroadcast()
    }

    /**
     * Must run on the scheduler's worker thread, and bundle must be non-null. An empty bundle
     * stores nothing. An empty name becomes "auto". For example, name "open" with {a=1} stores
     * "open?a=1".
     */
    fun logEvent(str: String?, bundle: Bundle?) {
        // target must be a DeferredDeepLinkHandler; the requireScheduler and requireState checks
        // run before the scheduler or state is touched.
        val handler = target as DeferredDeepLinkHandler
        val scheduler = handler.scheduler
        DeferredDeepLinkHandler.requireScheduler(scheduler)
        scheduler.checkOnWorkerThread()
        // A disabled handler writes nothing, so the stored link and timestamp stay as they were.
        if (!handler.isDisabled()) {
            val path: String?
            if (bundle!!.isEmpty) {
                path = null
            } else {
                // str is dereferenced only when the bundle has entries, so a null name with an
                // empty bundle passes, while a null bundle fails at bundle!!.
                val pathName = if (str!!.isEmpty()) "auto" else str
                val builder: Uri.Builder = Uri.Builder()
                builder.path(pathName)
                for (key in bundle.keySet()) {
                    // Values are read with getString, giving one query parameter per bundle key.
                    builder.appendQueryParameter(key, bundle.getString(key))
                }
                path = builder.build().toString()
            }
            // Catches the empty-bundle case, where path stays null, so the earlier link is kept.
            if (!TextUtils.isEmpty(path)) {
                val state = handler.state
                DeferredDeepLinkHandler.requireState(state)
                state.deepLinkUri.set(path)
                val currentTimeMillis = System.currentTimeMillis()
                // This timestamp is what hasLastSyncTime tests and what isSyncDue measures from.
                state.deepLinkTimestamp.set(currentTimeMillis)
            }
        }
    }

    /**
     * A timestamp of 0 means no deep link has been stored yet; logEvent writes the current time
     * after the URI.
     */
    fun hasLastSyncTime(): Boolean {
        val state = (target as DeferredDeepLinkHandler).state
        DeferredDeepLinkHandler.requireState(state)
        return state.deepLinkTimestamp.get() > 0L
    }

    /**
     * A sync is due only when a timestamp exists and the elapsed time strictly exceeds the
     * configured expiry. For example, stored at 1000, now 5000, expiry 3000: 4000 > 3000, so it is
     * due.
     */
    fun isSyncDue(): Boolean {
        // Without a stored timestamp the answer is false, however long ago anything happened.
        if (hasLastSyncTime()) {
            val handler = target as DeferredDeepLinkHandler
            val currentTimeMillis = System.currentTimeMillis()
            val state = handler.state
            DeferredDeepLinkHandler.requireState(state)
            // If the clock moved back since the link was stored, elapsed is negative and the sync
            // is not due.
            val elapsed = currentTimeMillis - state.deepLinkTimestamp.get()
            val expiryKey: ConfigKey = ConfigKeys.deepLinkExpiry
            // The expiry is looked up on each call, so a changed config value applies at the next
            // check.
            if (elapsed > handler.config.getLong(null, expiryKey)) {
                return true
            }
        }

        return false
    }

    /**
     * With analytics initialized and a user present, the work runs as a task that receives the
     * intent. Otherwise it runs inline, and the intent is not passed on.
     */
    override fun handleBroadcast() {
        // Both conditions must hold; a user without loaded analytics still takes the inline path.
        val initialized = AnalyticsLogger.isLoaded()
        val work = target as BroadcastWork
        if (initialized && AnalyticsLogger.hasUser()) {
            // The context comes out of a weak reference and is null once it has been collected.
            BroadcastTask(
                (work.contextRef as WeakReference<*>).get() as Context?,
                work.action as String?,
                work.pendingResult as BroadcastReceiver.PendingResult?
            ).execute(work.intent as Intent?)
            // Returning here keeps the inline path from running too, so the work runs once.
            return
        }
        // The inline path receives the weak reference itself rather than the resolved context.
        BroadcastWork.runInline(
            work.contextRef as WeakReference<*>?,
            work.action as String?,
            work.pendingResult as BroadcastReceiver.PendingResult?
        )
    }

    override fun getSupportedFeatures2(): Array<String> {
        // The feature names come straight from the provider factory, without filtering.
        val features: Array<String> = (target as WebViewProviderFactoryBoundaryInterface).supportedFeatures
        return features
    }

    override fun accept(client: Any?, completionSource: Any?) {
        val fidoClient = client as zzp
        val source = completionSource as TaskCompletionSource<*>
        // completionSource is wrapped in the callback that goes to the service together with the
        // credential info kept as target.
        val callback = FidoResultCallback(source)
        (fidoClient.service as zzs).zzc(callback, target as CredentialInfo?)
    }

    /**
     * Snapshot updates are ignored by this class.
     */
    override fun onUpdate(dataSnapshot: DataSnapshot) {
    }

    /**
     * Big-endian: the first byte is the high half. Bytes 0x12 then 0x34 give 0x1234 (4660).
     * readByte only yields 0..255, so shifting cannot spill a sign into the result.
     */
    override fun readUnsignedShort(): Int {
        // Each readByte throws EndOfFileException at end of stream, so with one byte left that
        // byte is consumed and the call still fails.
        val high = readByte().toInt()
        val low = readByte().toInt()
        return (high shl 8) or low
    }

    /**
     * Releases the provider client acquired in the Context/Uri constructor; a null client is
     * ignored.
     */
    override fun close() {
        val client = target as ContentProviderClient?
        client?.release()
    }

    override fun createWebView(view: WebView): WebViewProviderBoundaryInterface {
        // The object from target's createWebView is passed through ProxyFactory.castTo to get the
        // boundary interface type.
        return ProxyFactory.castTo(
            WebViewProviderBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).createWebView(view)
        ) as WebViewProviderBoundaryInterface
    }
    /**
     * A negative count skips nothing. When skip() returns 0, one byte is read to tell end of
     * stream apart from a stream that declines to skip. The result is the number of bytes actually
     * passed. For example, asking for 10 with 4 bytes left returns 4.
     */
    override fun skipBytes(numberOfBytes: Long): Long {
        if (numberOfBytes < 0) {
            return 0
        }
        var bytesToSkip = numberOfBytes
        while (bytesToSkip > 0) {
            // skip may pass fewer bytes than asked, so the loop keeps asking for what is left.
            val bytesSkipped = (target as InputStream).skip(bytesToSkip)
            if (bytesSkipped > 0) {
                bytesToSkip -= bytesSkipped
            } else {
                if ((target as InputStream).read() == -1) {
                    break
                }
                bytesToSkip--
            }
        }
        // Trace: asking for 10, skip passes 3 and then 1, then skip gives 0 and read returns -1; 6
        // remain, so 4 is returned.
        return numberOfBytes - bytesToSkip
    }
    override fun getKeyInstance(): Any? {
        // newInstance runs on every call; this object keeps no key of its own.
        return (target as KeyProvider).newInstance(null)
    }

    /**
     * Kind 7 expects target to be another DelegatingHolder wrapping a Context, and builds a new
     * PoolFactory on every call. Every other kind returns target as is.
     */
    override fun get(): Any? {
        // Kind 7 is the only branch; kind 0, kind 26 and the rest hand back target, such as the
        // database or the HandshakeHelper.
        when (kind) {
            7 -> {
                // Two levels of unwrapping: target is the outer holder, and that holder's own
                // target is the Context.
                val context = (target as DelegatingHolder).target as Context
                val pool = ObjectPool2(19)
                val factory = ObjectFactory(19)
                return PoolFactory(context, pool, factory)
            }
            else -> return target
        }
    }

    override fun getStatics(): StaticsBoundaryInterface {
        // Same conversion as createWebView, applied to the provider factory's statics object.
        return ProxyFactory.castTo(
            StaticsBoundaryInterface::class.java,
            (target as WebViewProviderFactoryBoundaryInterface).statics
        ) as StaticsBoundaryInterface
    }

    /**
     * The stream's -1 end marker becomes EndOfFileException, so callers only ever see byte values
     * in 0..255.
     */
    override fun readByte(): Short {
        val read = (target as InputStream).read()
        if (read == -1) {
            throw EndOfFileException()
        }

        // toShort keeps 255 as 255, where toByte would turn it into -1.
        return read.toShort()
    }

    /**
     * Kind 1 reads from an AssetManager. Kind 2 resolves through the Uri-to-InputStream loader
     * built from requestContext. Every other kind falls back to the default factory.
     */
    override fun buildLoader(requestContext: RequestContext): ResourceLoader {
        // Kind 1 expects an AssetManager target and kind 2 a Resources target; a wrong target type
        // throws ClassCastException.
        when (kind) {
            1 -> {
                val assetManager = target as AssetManager
                // This holder is passed to the AssetLoader too; it implements the fetcher-opening
                // methods below.
                return AssetLoader(0, assetManager, this)
            }
            2 -> {
                // A new Uri-to-InputStream loader is requested from requestContext on every call.
                val uriLoader = requestContext.build(Uri::class.java, InputStream::class.java)
                val resources = target as Resources
                return AssetLoader(resources, uriLoader)
            }
            else -> return DefaultLoaderFactory(this)
        }
    }
    override fun openAssetFetcher(assetManager: AssetManager?, str: String?): DataFetcher<*> {
        return com.bumptech.glide.load.data.j_2(assetManager, str, 0)
    }

    /**
     * Loaded and changed state events are both ignored here.
     */
    override fun onStateLoaded(event: StateEvent?) {
    }

    /**
     * A null client (no provider found) and a RemoteException both yield null instead of a cursor.
     * selectionArgs are bound to the single "query = ?" placeholder, and uri must not be null.
     */
    override fun queryProvider(uri: Uri?, projection: Array<String?>?, selectionArgs: Array<String?>?): Cursor? {
        val client = target as ContentProviderClient?
        if (client == null) {
            return null
        }

        return try {
            // uri!! throws NullPointerException for a null uri, and only RemoteException is
            // caught, so other failures reach the caller.
            client.query(uri!!, projection, "query = ?", selectionArgs, null, null)
        } catch (ex: RemoteException) {
            // The caller gets null just as when no provider was found, with a warning under the
            // tag FontsProvider.
            Log.w("FontsProvider", "Unable to query the content provider", ex)
            null
        }
    }

    /**
     * Loops because a single read may return fewer bytes than asked. Stops early at end of stream
     * and returns the short count; it throws only when nothing was read at all. For example, with
     * length 8 and 5 bytes left it returns 5, and the next call throws. A length of 0 returns 0
     * without reading.
     */
    override fun readFully(length: Int, bytes: ByteArray): Int {
        var totalBytesRead = 0
        var bytesRead = 0
        while (totalBytesRead < length) {
            // Each read writes at totalBytesRead and asks only for what is still missing, so
            // earlier bytes stay in place.
            bytesRead = (target as InputStream).read(bytes, totalBytesRead, length - totalBytesRead)
            if (bytesRead == -1) {
                break
            }
            totalBytesRead += bytesRead
        }
        // Both conditions are needed: a partial read followed by -1 returns the count instead of
        // throwing.
        if ((totalBytesRead == 0) && (bytesRead == -1)) {
            throw EndOfFileException()
        }
        return totalBytesRead
    }
    /**
     * Transport failures go to the same waiter that onResponse would complete.
     */
    override fun onFailure(call: HttpCall?, e: Throwable) {
        when (kind) {
            // Kind 17 fails the future; any other kind assumes target is a ContinuationHandle.
            17 -> Completions.fail(target as ResponseFuture, e)
            else -> (target as ContinuationHandle).resumeWith(Result.failure(e))
        }
    }

    /**
     * Kind 17 completes a future; every other kind resumes a coroutine. A response that is not
     * successful is delivered as an HttpException carrying that response.
     */
    override fun onResponse(call: HttpCall?, response: HttpResponse) {
        when (kind) {
            17 -> {
                // Success is judged by raw.isSuccessful(), so a response with a body but a failing
                // status such as 404 still ends in HttpException.
                val successful = response.raw.isSuccessful()
                val future = target as ResponseFuture
                if (successful) {
                    Completions.complete(future, response.body)
                } else {
                    Completions.failHttp(future, HttpException(response))
                }
            }
            else -> {
                val successful = response.raw.isSuccessful()
                // Kinds other than 17 assume a ContinuationHandle target, the same one that
                // onFailure resumes.
                val continuation = target as ContinuationHandle
                if (successful) {
                    continuation.resumeWith(Result.success(response.body))
                } else {
                    continuation.resumeWith(Result.failure(HttpException(response)))
                }
            }
        }
    }

    /**
     * The key uses the same format as ViewModelProvider's default key, so this returns the
     * instance that ViewModelProvider.get(cls) would. Local and anonymous classes have no
     * qualified name and are rejected.
     */
    fun getViewModel(cls: Class<*>): ViewModel {
        val modelClass = cls.kotlin
        val canonicalName: String? = modelClass.qualifiedName
        if (canonicalName == null) {
            throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        }
        // For a class app.Foo the key is androidx.lifecycle.ViewModelProvider.DefaultKey:app.Foo.
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + canonicalName
        return (target as HandshakeHelper).getOrCreate(key, modelClass)
    }

    override fun openUriFetcher(uri: Uri?): DataFetcher<*> {
        // A new fetcher over the ContentResolver target is made for each uri.
        return com.bumptech.glide.load.data.a_2(target as ContentResolver, uri, 0)
    }
    override fun onStateChanged(event: StateEvent?) {
    }

    /**
     * The reported duration is the time elapsed since startMillis, measured now.
     */
    override fun zza(code: Int, startMillis: Long) {
        (target as MetricsHolder).reporter.zzd(code, System.currentTimeMillis() - startMillis)
    }

    /**
     * Works like zza but also passes type on; the elapsed time is measured when this callback
     * runs.
     */
    override fun zzb(code: Int, startMillis: Long, type: String?) {
        (target as MetricsHolder).reporter.zze(code, System.currentTimeMillis() - startMillis, type)
    }

    // Kinds 11 and 12 of DelegatingHolder.onRemoved and onAddRecord.
    fun onRemovedDashboardKinds(action: DatabaseError?) {
        // Only kind 12 reacts to a removal, by refreshing its fragment; other kinds ignore it.
        when (kind) {
            12 -> StatisticFragment.refresh(target as StatisticFragment)
        }
    }

    fun onAddRecordDashboardKinds(dataSnapshot: DataSnapshot) {
        when (kind) {
            11 -> {
                val dashboardFragment = target as DashboardFragment
                dashboardFragment.dataRequest = dataSnapshot
                val host = dashboardFragment.host
                if (host != null) {
                    // A null host is skipped; otherwise this holder is removed as a listener
                    // before the reload.
                    host.removeEventListener(this)
                }
                dashboardFragment.stopped = true
                // The reload comes after dataRequest and stopped are set, so it sees the new
                // snapshot.
                DashboardFragment.reloadData(dashboardFragment)
            }
            // An empty key leaves lastUpdate unchanged, so parseDate only ever sees a non-empty
            // key.
            12 -> {
                // The record's key is read from its reference, not from the snapshot's value.
                val ref = dataSnapshot.ref
                if (!TextUtils.isEmpty(ref.key)) {
                    // Each added record overwrites lastUpdate, so the last record delivered wins.
                    val time: DateTime = DateKeys.parseDay(ref.key)
                    (target as StatisticFragment).lastUpdate = time
                }
            }
        }
    }
}
