// Library internals merged into TaskDispatcher by the shrinker: Crashlytics breadcrumbs and request
// body logging, appcompat's action-bar drawer toggle delegate, Volley response delivery, Firebase
// Realtime Database listen start, DataStore state cell and settings store, Play Billing's proxy
// activity, FirebaseUI sign-in method ordering, RevenueCat login callback, Play services telemetry,
// WorkManager Data boxing, Gson's EnumMap maker, a pager's view hiding. Nothing in the app creates
// these kinds; they stand here unchanged, out of the build (build/excluded.txt).
package app.dispatch3

import actionbar.ActivityDelegate
import actionbar.NavigationIconHost
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.util.Base64
import android.util.JsonWriter
import android.util.Log
import android.view.View
import authflow.AuthFlowParams
import authresult.SignInMethodsResult
import callbacks.ResultHandler
import cells.ValueCell
import com.android.billingclient.api.ProxyBillingActivityV2
import com.firebase.ui.auth.FirebaseUiException
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.internal.w_2
import com.google.android.gms.internal.base.zac
import com.google.android.gms.internal.play_billing.zze
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonIOException
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.LogInCallback
import crashanalytics.AnalyticsListener
import crashevents.EventSource
import crashlog.BreadcrumbHandler
import crashlog.LogEntryTask
import dbcore.DatabaseRepo
import dbcore.ListenCallback
import dbcore.ListenStartTask
import dbcore.ListenTag
import dbcore.ListenerSource
import dbview.QuerySpecification
import delivery.DeliveryCallback
import exec.HandlerExecutor
import flowsupport.NullMarkers
import http.HttpRequest
import http.HttpResponse
import inject.InstanceFactory
import inject.InstanceHolder
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.EnumMap
import jobs.JobCompletionListener
import login.LoginCompletion
import objects.ObjectMaker
import org.json.JSONException
import org.json.JSONObject
import pages.PageSelector
import prefs.CorruptionHandler
import prefs.FallbackFactory
import prefs.FileProducer
import providers.InstanceProvider
import logging.ErrorLogger
import repo.SettingsRepository
import results.ActivityOutcome
import results.ResultCallback
import runnables.TaskRunnable
import sharing.EagerStart
import sharing.LazyStart
import storage.ClosedState
import storage.DataState
import storage.EmptyState
import storage.ReadErrorState
import storage.Store
import storage.StoreState
import stores.StoreFactory
import suppliers.ValueSupplier
import telemetry.TelemetryClient
import telemetry.TelemetryService
import widget.StyledAttributes
import workdata.DataValues

/**
 * Combines many unrelated callbacks, providers and helpers in one class: the constructor that is
 * used fixes kind and fills target, and each method casts target back to the type it needs, such
 * as a handler executor, a state cell, an action-bar delegate, a breadcrumb handler or a
 * completion. Most methods ignore kind, and get is the only one that branches on it. The state
 * cell is shared state: state reads it and updateState replaces it by compare-and-set, and both
 * map NullMarkers.NULL back to null. Breadcrumbs need setAnalyticsReceiver before
 * onAnalyticsEvent, because events that arrive earlier are dropped.
 */
class TaskDispatcherLibraryKinds : JsonBodyWriter, ObjectMaker, EventSource, AnalyticsListener, InstanceFactory,
    Continuation<SignInMethodsResult, Task<List<String>>>, NavigationIconHost, JobCompletionListener, ResultHandler,
    ResultCallback, LogInCallback, ListenerSource, ValueSupplier, RemoteCall<TelemetryClient, Void?>
{
    /**
     * Set once by each constructor; kinds 17, 22 and 11 come from the dedicated constructors.
     */
    @JvmField
    val kind: Int
    /**
     * setAnalyticsReceiver replaces target after construction, so a breadcrumb instance can start
     * with it null.
     */
    @JvmField
    var target: Any? = null

    /**
     * Leaves target null, and the flag is not kept.
     */
    constructor(kind: Int, flag: Boolean)
    {
        this.kind = kind
    }

    constructor(handler: Handler)
    {
        kind = 17
        // Kind 17 wraps the handler so that deliverResponse can hand work to it.
        target = HandlerExecutor(handler, 3)
    }

    constructor(target: Any?)
    {
        kind = 22
        EagerStart.INSTANCE
        LazyStart.INSTANCE
        this.target = target
    }

    constructor(kind: Int)
    {
        this.kind = kind
        target = when (kind)
        {
            // Kind 11 starts in EmptyState, which updateState always replaces with the first state
            // it receives.
            11 -> ValueCell(EmptyState.INSTANCE)
            else -> null
        }
    }

    val state: StoreState?
        get()
        {
            // This converts NullMarkers.NULL back to null, so callers never see the marker.
            val cell = target as ValueCell
            val nullMarker = NullMarkers.NULL
            // The value is read through the same VALUE_UPDATER that updateState compares against.
            val value = ValueCell.VALUE_UPDATER.get(cell)
            return (if (value === nullMarker) null else value) as StoreState?
        }

    override fun getThemeDrawable(): Drawable?
    {
        // The attribute is resolved against the delegate's themed context, and the styled
        // attributes are recycled before the drawable is returned.
        val attributes = StyledAttributes.obtain((target as ActivityDelegate).getThemedContext(), null, intArrayOf(2130969255))
        val drawable = attributes.getDrawable(0)
        attributes.recycle()
        return drawable
    }

    override fun getContext(): Context
    {
        return (target as ActivityDelegate).getThemedContext()
    }

    override fun isWindowFeatureEnabled(): Boolean
    {
        val delegate = target as ActivityDelegate
        // ensureActionBar runs before actionBar is read, but the bar can still be null afterwards.
        delegate.ensureActionBar()
        val appBar = delegate.actionBar
        // This requires the action bar to exist and display-option bit 4 to be set.
        return appBar != null && (appBar.getDisplayOptions() and 4) != 0
    }

    fun deliverResponse(request: HttpRequest, response: HttpResponse, callback: DeliveryCallback)
    {
        // The request is marked and tagged on the calling thread before the delivery is handed to
        // the executor.
        request.markDelivered()
        request.addMarker("post-response")
        (target as HandlerExecutor).execute(TaskRunnable(request, response, callback, 24))
    }

    override fun writeJsonBody(w: JsonWriter)
    {
        RequestLog.LOCK
        w.name("params").beginObject()
        val rawBytes = target as ByteArray?
        val byteSize: Long = rawBytes!!.size.toLong()
        // Flag 0 is Base64.DEFAULT, which breaks lines every 76 characters, so the inline body and
        // the text fed to the MD5 digest include those newlines.
        val bodyString = Base64.encodeToString(rawBytes, 0)
        // Bodies under 10000 raw bytes are sent inline as Base64: 9999 bytes go in "body", while
        // 10000 bytes get only an MD5 of the Base64 text. If the digest is null, neither field is
        // written. "bodylength" always holds the raw byte count, not the Base64 length.
        if (byteSize < TaskDispatcher.MAX_EVENTS_PER_SESSION_BYTE_SIZE)
        {
            w.name("body").value(bodyString)
        }
        else
        {
            val digestString = Hashing.digest(bodyString, "MD5")
            if (digestString != null)
            {
                w.name("bodydigest").value(digestString)
            }
        }
        w.name("bodylength").value(byteSize)
        w.endObject()
    }

    override fun attachListener(query: QuerySpecification, tag: ListenTag, callback: ListenCallback, completion: ListenCallback)
    {
        // Starting the listen is scheduled on the repo rather than run inline, and the scheduled
        // item holds this instance and the completion.
        val task = ListenStartTask(this, query, completion)
        (target as DatabaseRepo).scheduleNow(task)
    }

    // Retries until the compare-and-set of the held state succeeds.
    fun updateState(newState: StoreState)
    {
        var cell: ValueCell
        var expected: Any?
        var update: Any?
        do
        {
            cell = target as ValueCell
            update = NullMarkers.NULL
            // The cell keeps NullMarkers.NULL in place of null, so it is mapped back before the
            // state checks.
            expected = ValueCell.VALUE_UPDATER.get(cell)
            if (expected === update)
            {
                expected = null
            }
            // Example: with DataState version 3 stored, a new state of version 5 replaces it and
            // version 2 keeps version 3; ReadErrorState and EmptyState are always replaced,
            // ClosedState is kept and written back, and a stored null reaches the throw.
            var current = expected as StoreState?
            if (current !is ReadErrorState && current != EmptyState.INSTANCE)
            {
                if (current !is DataState)
                {
                    if (current !is ClosedState)
                    {
                        throw NoWhenBranchMatchedException()
                    }
                }
                else if (newState.version > current.version)
                {
                    current = newState
                }
            }
            else
            {
                current = newState
            }
            // Compare-and-set must see the exact stored marker, not null, or it would never match
            // and the loop would spin.
            if (expected == null)
            {
                expected = NullMarkers.NULL
            }
            if (current != null)
            {
                update = current
            }
        }
        // Another writer changed the cell after the read, so the rules are re-applied to the fresh
        // value.
        while (!cell.compareAndSet(expected, update))
    }

    override fun finishWithResult(result: Any?)
    {
        val outcome = result as ActivityOutcome
        val activity = target as ProxyBillingActivityV2
        val data = outcome.data
        // The response code is read from the returned data, which may be null, as its a field.
        val responseCode = zze.zzf(data, "ProxyBillingActivityV2").a
        val receiver = activity.c
        // The receiver gets the code and the extras before finish, and this step is skipped when
        // the activity has no receiver.
        receiver?.send(responseCode, data?.extras)
        val resultCode = outcome.resultCode
        // The dialog is logged as not completed unless resultCode is -1 and responseCode is 0. The
        // activity finishes either way, after the response code is forwarded to any receiver.
        if (resultCode != -1 || responseCode != 0)
        {
            zze.zzl("ProxyBillingActivityV2",
                "Alternative billing only dialog finished with resultCode " + resultCode + " and billing's responseCode: "
                    + responseCode)
        }
        activity.finish()
    }

    override fun setAnalyticsReceiver(eventLogger: BreadcrumbHandler)
    {
        // There is one receiver at a time, so a later call replaces the earlier one.
        target = eventLogger
        // Level 3 is Log.DEBUG, so this message appears only when debug logging is enabled for the
        // tag.
        if (Log.isLoggable("FirebaseCrashlytics", 3))
        {
            Log.d("FirebaseCrashlytics", "Registered Firebase Analytics event receiver for breadcrumbs", null)
        }
    }

    fun hideView(view: View)
    {
        // A detached view keeps its visibility, but page 0 is selected in both cases.
        if (view.parent != null)
        {
            view.visibility = View.GONE
        }
        (target as PageSelector).select(0)
    }

    override fun setOverlayMode(mode: Int)
    {
        val delegate = target as ActivityDelegate
        delegate.ensureActionBar()
        val appBar = delegate.actionBar
        // A missing action bar makes this a no-op, and the mode goes to setUpDescription.
        appBar?.setUpDescription(mode)
    }

    override fun setActionBarBackground(drawable: Drawable?, backgroundColor: Int)
    {
        val delegate = target as ActivityDelegate
        delegate.ensureActionBar()
        val appBar = delegate.actionBar
        if (appBar != null)
        {
            // Both calls are skipped together when there is no action bar.
            appBar.setUpIndicator(drawable)
            appBar.setUpDescription(backgroundColor)
        }
    }

    override fun onDetach(query: QuerySpecification)
    {
    }

    override fun onAnalyticsEvent(bundle: Bundle, eventName: String)
    {
        // Events arriving before a receiver is registered are ignored.
        val handler = target as BreadcrumbHandler?
        if (handler != null)
        {
            try
            {
                // A breadcrumb is the "$A$:" prefix plus the event as JSON, stamped with the
                // milliseconds since the core started. If serialization fails, the event is
                // dropped with a warning.
                val eventString = "\$A\$:" + toJsonEvent(bundle, eventName)
                // Example: a core started at 1000 ms, with the clock now at 4500 ms, stamps the
                // entry with 3500.
                val core = handler.core
                val elapsed = System.currentTimeMillis() - core.startTime
                // The write is queued on the core's common worker instead of being done inline.
                core.workers.common.submit(LogEntryTask(core, elapsed, eventString, 0))
            }
            catch (e: JSONException)
            {
                Log.w("FirebaseCrashlytics", "Unable to serialize Firebase Analytics event to breadcrumb.", null)
            }
        }
    }

    override fun get(): Any
    {
        // Kind 5 builds a file-backed store with a fallback for corruption. Every other kind wraps
        // the provider's store in a settings repository.
        when (kind)
        {
            5 ->
            {
                // The holder's instance must be a Context, and FileProducer builds the store's
                // file from it.
                val appContext = (target as InstanceHolder).instance as Context
                return StoreFactory.create(CorruptionHandler(FallbackFactory.INSTANCE), FileProducer(appContext, 1))
            }
            else ->
            {
                // Each call builds a new SettingsRepository around whatever store the provider
                // returns.
                val store = (target as InstanceProvider).get() as Store
                return SettingsRepository(store)
            }
        }
    }

    override fun accept(client: TelemetryClient, source: TaskCompletionSource<Void?>)
    {
        val service = client.service as TelemetryService
        val parcel = service.zaa()
        // The parcel is filled from target before it is sent with code 1.
        zac.zac(parcel, target as w_2)
        service.zad(1, parcel)
        // The result is set as soon as the call is sent, without waiting for a reply.
        source.setResult(null)
    }

    override fun onError(error: PurchasesError)
    {
        // Login failure is reported but still completes the flow, the same as success.
        ErrorLogger.logException(RuntimeException("RevenueCat login failed: " + error.message))
        (target as LoginCompletion).onComplete()
    }

    override fun onReceived(customerInfo: CustomerInfo, created: Boolean)
    {
        (target as LoginCompletion).onComplete()
    }

    /**
     * Each matching sign-in method is put at the front, so matches come out in reverse of the
     * server order. If the address has methods but none are enabled in the flow, the task fails
     * with FirebaseUiException(3).
     */
    override fun then(task: Task<SignInMethodsResult>): Task<List<String>>
    {
        // A null list is treated as empty, so an address with no methods gives an empty successful
        // result.
        val methods: List<String> = task.result.signInMethods ?: ArrayList()
        val params = target as AuthFlowParams
        val providerIds = ArrayList<String>(params.providers.size)
        // Only provider ids from the flow's configs count as enabled, and contains is the only
        // test made on them.
        for (config in params.providers)
        {
            providerIds.add(config.providerId)
        }
        val available = ArrayList<String>(methods.size)
        for (method in methods)
        {
            // Sign-in method names used as provider ids
            val providerId = when (method)
            {
                "twitter.com" -> "twitter.com"
                "google.com" -> "google.com"
                "facebook.com" -> "facebook.com"
                "phone" -> "phone"
                "password" -> "password"
                "github.com" -> "github.com"
                "emailLink" -> "emailLink"
                else -> method
            }
            if (providerIds.contains(providerId))
            {
                // Example: server order [password, google.com] with both enabled gives
                // [google.com, password] after this loop.
                available.add(0, providerId)
            }
        }
        // An email-link option is offered to a password account when the flow enables email links
        // and none is registered yet.
        if (providerIds.contains("emailLink") && methods.contains("password") && !methods.contains("emailLink"))
        {
            available.add(0, "emailLink")
        }
        if (task.isSuccessful && available.isEmpty() && !methods.isEmpty())
        {
            return Tasks.forException(FirebaseUiException(3))
        }
        // The order of these moves matters, because google.com moves last to the front and ends up
        // first. For example, ["google.com","password"] becomes ["password","google.com"] and then
        // ["google.com","password"]. emailLink always goes to the end.
        moveEntry(available, "password", true)
        moveEntry(available, "google.com", true)
        // Passing false appends emailLink at the end instead of the front.
        moveEntry(available, "emailLink", false)
        return Tasks.forResult<List<String>>(available)
    }

    // Copies the values into the held map, storing primitive arrays boxed.
    @Suppress("UNCHECKED_CAST")
    fun boxPrimitiveArrays(values: HashMap<String, Any?>)
    {
        // Entries are copied in the given HashMap's iteration order into the LinkedHashMap in
        // target, and an existing key is overwritten. If a later key throws, the entries copied
        // before it stay.
        for ((key, entryValue) in values)
        {
            val map = target as LinkedHashMap<String, Any?>
            var value = entryValue
            // Null values are stored as null without a type check.
            if (value != null)
            {
                val valueType = value::class
                // Scalars, strings and boxed arrays are stored unchanged. For example, an IntArray
                // of 1 and 2 becomes an Array<Int> of 1 and 2, while a Short or a List throws
                // IllegalArgumentException naming the key.
                if (!(valueType == Boolean::class || valueType == Byte::class || valueType == Int::class
                        || valueType == Long::class || valueType == Float::class || valueType == Double::class
                        || valueType == String::class || valueType == Array<Boolean>::class
                        || valueType == Array<Byte>::class || valueType == Array<Int>::class
                        || valueType == Array<Long>::class || valueType == Array<Float>::class
                        || valueType == Array<Double>::class || valueType == Array<String>::class))
                {
                    if (valueType == BooleanArray::class)
                    {
                        DataValues.TAG
                        value = (value as BooleanArray).toTypedArray()
                    }
                    else if (valueType == ByteArray::class)
                    {
                        DataValues.TAG
                        value = (value as ByteArray).toTypedArray()
                    }
                    else if (valueType == IntArray::class)
                    {
                        DataValues.TAG
                        value = (value as IntArray).toTypedArray()
                    }
                    else if (valueType == LongArray::class)
                    {
                        DataValues.TAG
                        value = (value as LongArray).toTypedArray()
                    }
                    else if (valueType == FloatArray::class)
                    {
                        DataValues.TAG
                        value = (value as FloatArray).toTypedArray()
                    }
                    else
                    {
                        if (valueType != DoubleArray::class)
                        {
                            throw IllegalArgumentException("Key $key has invalid type $valueType")
                        }
                        DataValues.TAG
                        value = (value as DoubleArray).toTypedArray()
                    }
                }
            }
            map.put(key, value)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun createEnumMap(): Any
    {
        val mapType = target as Type
        // Gson needs the key type to build an EnumMap, so a raw type or a non-class key argument
        // is rejected.
        if (mapType !is ParameterizedType)
        {
            throw JsonIOException("Invalid EnumMap type: " + mapType.toString())
        }
        // For a type such as EnumMap<Day, Int>, the first type argument, Day, is the key class.
        val keyType = mapType.actualTypeArguments[0]
        if (keyType !is Class<*>)
        {
            throw JsonIOException("Invalid EnumMap type: " + mapType.toString())
        }
        // The map is created empty for that key class, with untyped values.
        return EnumMap<Nothing, Any?>(keyType as Class<Nothing>)
    }

    companion object
    {
        private const val MAX_EVENTS_PER_SESSION_BYTE_SIZE: Int = 10000

        // Moves key to the front when trackLocation is true, otherwise to the end. Only the first
        // occurrence moves, and a missing key leaves the list unchanged.
        @JvmStatic
        fun moveEntry(set: ArrayList<String>, key: String, trackLocation: Boolean)
        {
            val wasRemoved = set.remove(key)
            if (wasRemoved)
            {
                if (trackLocation)
                {
                    set.add(0, key)
                }
                else
                {
                    set.add(key)
                }
            }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun toJsonEvent(bundle: Bundle, eventName: String): String
        {
            // Each value goes in as Bundle.get returns it, so Android's JSONObject.put leaves out
            // a key whose value is null and throws JSONException for a NaN or infinite double,
            // which the caller turns into a dropped event.
            val jsonObject = JSONObject()
            val parametersObject = JSONObject()
            val keys = bundle.keySet()
            for (key in keys)
            {
                parametersObject.put(key, bundle.get(key))
            }
            jsonObject.put("name", eventName)
            jsonObject.put("parameters", parametersObject)
            // The result has the shape {"name": eventName, "parameters": {...}}, and the key order
            // follows the JSONObject.
            return jsonObject.toString()
        }
    }
}
