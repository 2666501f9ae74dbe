// The library-internal kinds of MultiDelegate, moved out of it unchanged (appcompat action-bar toggle
// delegate and menu callbacks, WorkManager constraint resolvers, Firebase database reducers, Glide config
// and pool, Gson instance creators, Material snackbar insets, Crashlytics settings and headers, Mobile Ads
// SDK web-view loader): copies of library code that the app itself does not create.
package app.delegates

import A2.StringOrResource
import A7.ToolbarViews
import F2.IntakeCallback
import com.google.firebase.database.Query
import I6.DynamicLinkResult
import J6.DynamicLinkData
import S1.Callback
import W.InsetsHolder
import W.InsetsListener
import W4.Options
import X3.AppConfig
import Y3.AppSettings
import b4.HttpRequestBuilder
import app.dispatch3.AdLogger
import com.zalrano.hydrocoach.ui.BaseDrawerActivity
import com.zalrano.hydrocoach.ui.MainActivity
import com.google.android.gms.internal.ads.zzbdc
import com.google.android.gms.internal.ads.zzgcx
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import d6.CrashLog
import app.work.CupIconRenderer
import app.work.Logger2
import achievement.CallbackHolder
import logging.ErrorLogger
import i4.SdkWebViewLoader
import j.ActionBarDelegate
import j.PanelState
import j.WindowDelegate
import network.NetworkLogTags
import network.NetworkStateCallback
import network.ResolutionList
import network.WorkSpecFormatter
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.net.HttpURLConnection
import java.util.AbstractMap
import java.util.ArrayDeque
import java.util.Timer
import java.util.concurrent.atomic.AtomicInteger
import app.dispatch4.ConstraintResolver
import app.dispatch4.FilterResolver
import app.dispatch4.ReasonResolver
import app.dispatch4.Resolver
import m6.FileUtils
import m7.Allocator
import m7.Factory
import app.handlers.WorkSpec
import app.reminder.AnalyticsLogger
import o6.AppData
import org.json.JSONObject
import p.MenuBuilder
import p.MenuCallback
import p.MenuItemImpl
import app.account.AccountInfo
import p7.Reflection
import q.MenuPresenter
import r8.Observables
import r8.Resolution
import u0.TextViewHelper
import app.prefs2.AppPreferences
import app.paywall.DeepLinkTimerTask
import app.paywall.PaywallActivity
import w6.Key
import x1.Config
import app.snackbar.BaseSnackbar
import app.memory.PoolItem
import z6.Reducer
import z6.ReducerStore
import android.app.ActionBar
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast

/**
 * One class stands in for several library interfaces at once, and kind picks the behaviour
 * wherever a method serves more than one of them (onMenuModeChanged, onSubMenuOpened, reduce,
 * createInstance). The target field holds the one object that behaviour needs, and each method
 * casts target to its own expected type. An instance is therefore usable only through the methods
 * that match the constructor that built it; any other method fails on the cast.
 */
class MultiDelegateLibraryKinds : zzgcx<Any?>, ActionBarDelegate, MenuCallback,
    Factory, Reducer, Callback, InsetsListener {
    // Selects which of the delegated behaviours this instance serves.
    val kind: Int
    /**
     * Each constructor assigns target, and each method reads it as something else: a MainActivity
     * for the action-bar methods, a MenuPresenter or WindowDelegate for the menu callbacks, a
     * ReducerStore, Reducer or list for reduce, a Resolver list, FileUtils, the url String, a
     * Constructor or Class, a BaseSnackbar, the pool deque, or an SdkWebViewLoader.
     */
    var target: Any? = null

    /**
     * The kinds the shown methods test for are 3, 5, 12 and 19. Any other value falls through to
     * the default branch of each method that checks kind.
     */
    constructor(target: Any?, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Leaves target null, so target must be assigned before any method that casts it to a non-null
     * type is called.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * The null check runs after kind is set, so a null url throws before target is assigned. The
     * url is read again only as text in the log messages of parseSettingsResponse.
     */
    constructor(url: String?, settings: Options) {
        kind = 7
        if (url == null) {
            throw IllegalArgumentException("url must not be null.")
        }
        target = url
    }

    /**
     * listOfNotNull drops the trailing null, so below API 28 the resolver list has no
     * network-state callback. storageTracker feeds four of the entries.
     */
    constructor(trackers: ToolbarViews) {
        // checkConstraints and resolve both walk this list in the order built here, so their log
        // line and their results follow this order.
        kind = 4
        val findResolvers = listOfNotNull<Resolver>(
            FilterResolver(trackers.batteryTracker, 0),
            FilterResolver(trackers.networkTracker),
            FilterResolver(trackers.chargingTracker, 4),
            FilterResolver(trackers.storageTracker, 2),
            FilterResolver(trackers.storageTracker, 3),
            ConstraintResolver(trackers.storageTracker),
            ReasonResolver(trackers.storageTracker),
            if (Build.VERSION.SDK_INT >= 28) {
                // The cast and the connectivity-service lookup run only on API 28 and up. Below
                // that, the branch yields null without touching the context.
                val context = trackers.context as Context
                val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                NetworkStateCallback(manager)
            } else null)
        target = findResolvers
    }

    constructor() {
        // Kind 20 tags the object pool used by obtainPoolItem and releasePoolItem.
        kind = 20
        // Backs obtainPoolItem and releasePoolItem. The deque is also their lock.
        target = ArrayDeque<PoolItem>()
    }

    constructor(view: TextView) {
        kind = 13
        target = TextViewHelper(view)
    }

    /**
     * Like the other action-bar methods, this reads the activity's action bar on every call
     * instead of caching it. With display options 12, 12 and 4 is 4, so the result is true. With
     * options 10, 10 and 4 is 0, so the result is false.
     */
    override fun isHomeAsUpEnabled(): Boolean {
        val supportActionBar: ActionBar? = (target as MainActivity).getActionBar()
        // Bit 4 is ActionBar.DISPLAY_HOME_AS_UP. With no action bar the answer is false.
        return (supportActionBar != null && (supportActionBar.getDisplayOptions() and 4) != 0)
    }

    /**
     * Kind 3 maps the menu to a window panel. Every other kind clears the helper flag and forwards
     * to the presenter's callback, if one is set.
     */
    override fun onMenuModeChanged(menu: MenuBuilder, z: Boolean) {
        if (kind != 3) {
            // The helper flag is cleared only when the menu is also a MenuItemImpl. A plain
            // MenuBuilder skips straight to forwarding.
            if (menu is MenuItemImpl) {
                menu.host.getHelper().setFlag(false)
            }
            // With no callback set on the presenter, the change is dropped silently.
            val callback: MenuCallback? = (target as MenuPresenter).callback
            callback?.onMenuModeChanged(menu, z)
            return
        }
        // A submenu is looked up by its root menu. For a submenu the root is reported closed and
        // the panel is closed fully, whatever z is.
        val rootMenu: MenuBuilder = menu.getRootMenu()
        // z2 is true exactly when menu is a submenu, because a root menu is its own root.
        val z2 = rootMenu !== menu
        val searchedMenu = if (z2) rootMenu else menu
        val windowDelegate: WindowDelegate = target as WindowDelegate
        val panels: Array<PanelState?>? = windowDelegate.panels
        // The first panel whose menu is the same object as searchedMenu wins. A null panels array
        // or no match leaves panelState null, and the call then does nothing.
        var panelState: PanelState? = null
        if (panels != null) {
            for (panel in panels) {
                if (panel != null && panel.menu === searchedMenu) {
                    panelState = panel
                    break
                }
            }
        }
        if (panelState != null) {
            if (z2) {
                // The panel-closed callback is sent before the panel is closed, and it carries the
                // root menu, not the submenu that triggered the change.
                windowDelegate.callOnPanelClosed(panelState.featureId, panelState, rootMenu)
                windowDelegate.closePanel(panelState, true)
                return
            }
            // For a root menu, z is passed through unchanged as closePanel's second argument.
            windowDelegate.closePanel(panelState, z)
        }
    }

    override fun getThemedContext(): Context {
        val activity = target as MainActivity
        val supportActionBar: ActionBar? = activity.getActionBar()
        // Falls back to the activity itself when there is no action bar.
        return supportActionBar?.themedContext ?: activity
    }

    /**
     * The attribute is resolved through getThemedContext, so the action bar's theme applies when
     * there is one. The style attribute is actionBarStyle with no default style resource, and the
     * result can be null when no theme sets the indicator.
     */
    override fun getHomeAsUpIndicator(): Drawable? {
        val obtainStyledAttributes =
            getThemedContext().obtainStyledAttributes(
                null,
                intArrayOf(android.R.attr.homeAsUpIndicator),
                android.R.attr.actionBarStyle,
                0
            )
        val drawable: Drawable? = obtainStyledAttributes.getDrawable(0)
        // The drawable is read before recycle, because the TypedArray must not be used afterwards.
        obtainStyledAttributes.recycle()
        return drawable
    }

    override fun setHomeAsUpIndicator(drawable: Drawable?, i: Int) {
        // With no action bar both calls are skipped. Otherwise the drawable and the
        // content-description resource i are set together.
        val supportActionBar: ActionBar? = (target as MainActivity).getActionBar()
        supportActionBar?.setHomeAsUpIndicator(drawable)
        supportActionBar?.setHomeActionContentDescription(i)
    }

    override fun setHomeContentDescription(i: Int) {
        (target as MainActivity).getActionBar()?.setHomeActionContentDescription(i)
    }

    /**
     * For kind 12, o2 must be a non-null Int, and for kind 19, o must be a non-null Boolean;
     * otherwise the cast throws.
     */
    override fun reduce(key: Key?, o: Any?, o2: Any?): Any? {
        when (kind) {
            // Counts keys missing from the store. o2 is the running count, so 3 becomes 4 for a
            // missing key and stays 3 for a present one.
            12 -> return if ((target as ReducerStore).get(key) == null) o2 as Int + 1 else o2 as Int
            // Delegates only when o is false, and passes null in place of o. Otherwise o2 is
            // returned unchanged.
            19 -> return if (!(o as Boolean)) (target as Reducer).reduce(key, null, o2) else o2
            else -> {
                (target as ArrayList<AbstractMap.SimpleImmutableEntry<Key?, Any?>>).add(
                    AbstractMap.SimpleImmutableEntry<Key?, Any?>(
                        key,
                        o
                    )
                )
                // The collecting branch ignores o2 and always returns null. It appends one key and
                // o pair per call, in call order, so a repeated key appears once for each call.
                return null
            }
        }
    }

    /**
     * Returns true only when no resolver excludes the spec, including when the list is empty. A
     * log line is written only when something constrains the work.
     */
    fun checkConstraints(spec: WorkSpec): Boolean {
        // Only resolvers that exclude the spec are collected, so the log line can name every one
        // of them at once.
        val arrayList: MutableList<Resolver> = ArrayList<Resolver>()
        for (obj in target as Iterable<*>) {
            if ((obj as Resolver).excludes(spec)) {
                arrayList.add(obj)
            }
        }
        if (!arrayList.isEmpty()) {
            Logger2.get()
                .log(
                    NetworkLogTags.TAG,
                    "Work " + spec.id + " constrained by " + arrayList.joinToString(
                        transform = WorkSpecFormatter.formatter
                    )
                )
        }
        // With three resolvers of which one excludes the spec, the list has one entry, the log
        // names that resolver, and the result is false.
        return arrayList.isEmpty()
    }

    override fun build(): Any {
        // A new Config is built on every call from the seven FileUtils values, in this positional
        // order. Swapping two arguments would silently swap the executors or limits.
        val bVar: FileUtils = target as FileUtils
        return Config(
            bVar.ioExecutor,
            bVar.backgroundExecutor,
            bVar.uiExecutor,
            bVar.serialExecutor,
            bVar.primaryLimit,
            bVar.secondaryLimit,
            bVar.handshakeHelper
        )
    }

    /**
     * Uses only resolvers that accept the spec. If none do, the result still wraps an empty
     * ResolutionList.
     */
    fun resolve(spec: WorkSpec): Resolution {
        // Non-accepting resolvers are skipped here, so resolve is called only on resolvers whose
        // accepts returned true.
        val arrayList: MutableList<Resolver> = ArrayList<Resolver>()
        for (obj in target as Iterable<*>) {
            if ((obj as Resolver).accepts(spec)) {
                arrayList.add(obj)
            }
        }
        // Each accepted resolver resolves spec.resolver, not the spec itself, and the results keep
        // the list order.
        val arrayList2: List<Resolution> = arrayList.map { it.resolve(spec.resolver) }
        return Observables.of(ResolutionList(arrayList2.toList().toTypedArray(), 0))
    }

    /**
     * Kind 3 always returns true. Other kinds return false for the presenter's own menu and cast
     * any other menu to MenuItemImpl.
     */
    override fun onSubMenuOpened(menu: MenuBuilder): Boolean {
        // This is the presenter path for every kind other than 3.
        if (kind != 3) {
            val menuPresenter: MenuPresenter = target as MenuPresenter
            // The presenter's own menu is compared by identity and never forwarded.
            if (menu === menuPresenter.menu) {
                return false
            }
            (menu as MenuItemImpl).item
            val callback: MenuCallback? = menuPresenter.callback
            // With no callback set, the submenu is reported as not handled.
            return callback?.onSubMenuOpened(menu) ?: false
        }
        // Only a root menu, and only while the window delegate reports hasMenu, notifies the
        // window callback.
        if (menu === menu.getRootMenu() && (target as WindowDelegate).hasMenu) {
            val callback2: Window.Callback? =
                (target as WindowDelegate).window.getCallback()
            // The window callback is skipped when it is missing or the delegate is destroyed.
            if (callback2 != null && !(target as WindowDelegate).isDestroyed) {
                // 108 is the support action bar feature id.
                callback2.onMenuOpened(108, menu)
            }
        }
        // The result is true whether or not the window callback was notified.
        return true
    }

    /**
     * The flow is: log the status, pick success or failure by the status code, then parse the body
     * or log the failure. Every path other than a parsed body returns null.
     */
    fun parseSettingsResponse(settingsJsonResponse: StringOrResource): JSONObject? {
        // resId carries the HTTP status here. Only 200 to 203 count as success, so 204 is logged
        // as a failure and gives null.
        val statusCode: Int = settingsJsonResponse.resId
        val l = "Settings response code was: " + statusCode
        val logger: CrashLog = CrashLog.instance
        logger.info(l)
        val url: String? = target as String?
        val ok =
            statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED || statusCode == HttpURLConnection.HTTP_ACCEPTED || statusCode == HttpURLConnection.HTTP_NOT_AUTHORITATIVE
        if (ok) {
            val jSONObject: String? = settingsJsonResponse.text
            try {
                // Any exception from parsing, such as a body that is not a JSON object, is caught
                // below.
                return JSONObject(jSONObject)
            } catch (e: Exception) {
                // A parse failure logs both the url and the raw body, then returns null and does
                // not throw.
                logger.error("Failed to parse settings JSON from " + url, e)
                logger.error("Settings response $jSONObject", null)
                return null
            }
        } else {
            // On a non-success status the body is not read, and the message names the status and
            // the url.
            val message = "Settings request failed; (status: " + statusCode + ") from " + url
            // 6 is Log.ERROR.
            if (logger.isLoggable(6)) {
                // The failure message goes to the platform log under the FirebaseCrashlytics tag,
                // and only when the logger allows the error level.
                Log.e("FirebaseCrashlytics", message, null)
            }
            return null
        }
    }

    override fun createInstance(): Any? {
        // Kind 5 allocates the class without running any constructor. Every other kind calls the
        // no-arg constructor held in target.
        if (kind != 5) {
            // In this branch target must be a Constructor that takes no parameters, because
            // newInstance is called with no arguments.
            val constructor: Constructor<*> = target as Constructor<*>
            try {
                return constructor.newInstance()
            } catch (e: InstantiationException) {
                throw RuntimeException(
                    "Failed to invoke constructor '" + Reflection.constructorToString(
                        constructor
                    ) + "' with no args",
                    e
                )
            } catch (e: InvocationTargetException) {
                // Unwrapped so the constructor's own exception becomes the cause, not the
                // reflection wrapper.
                throw RuntimeException(
                    "Failed to invoke constructor '" + Reflection.constructorToString(
                        constructor
                    ) + "' with no args", e.getCause()
                )
            } catch (e2: IllegalAccessException) {
                // An IllegalAccessException gets a fixed explanatory message, with the original as
                // the cause.
                throw RuntimeException(
                    "Unexpected IllegalAccessException occurred (Gson 2.10.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                    e2
                )
            }
        } else {
            // In kind 5, target must be the Class to allocate.
            val cls: Class<*> = target as Class<*>
            try {
                return Allocator.instance.newInstance(cls)
            } catch (e3: Exception) {
                // Any failure from the allocator is wrapped with a message naming the class. No
                // partial instance is returned.
                throw RuntimeException(
                    "Unable to create instance of $cls. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.",
                    e3
                )
            }
        }
    }

    /**
     * The insets are returned unconsumed, so views further down still receive them.
     */
    override fun onApplyWindowInsets(view: View?, insets: InsetsHolder): InsetsHolder {
        // All three insets are stored before applyInsets runs, so it sees the new values together.
        // Calling applyInsets first would apply stale insets.
        val lb = target as BaseSnackbar
        lb.topInset = insets.topInset()
        lb.bottomInset = insets.bottomInset()
        lb.sideInset = insets.sideInset()
        lb.applyInsets()
        return insets
    }

    /**
     * Items are taken from the head of the deque, and releasePoolItem adds at the tail, so reuse
     * is first in, first out.
     */
    fun obtainPoolItem(): PoolItem {
        // The poll happens under the lock. When the pool is empty, a new item is made outside the
        // lock.
        return synchronized(target as ArrayDeque<PoolItem?>) {
            (target as ArrayDeque<PoolItem?>).poll()
        } ?: PoolItem()
    }

    fun releasePoolItem(poolItem: PoolItem) {
        val arrayDeque: ArrayDeque<PoolItem?> = target as ArrayDeque<PoolItem?>
        synchronized(arrayDeque) {
            // Holds at most 10 items. Releasing an item into a full pool drops it.
            if (arrayDeque.size < 10) {
                // With 9 items the released item is added, making 10. With 10, the next release is
                // ignored and the item is not kept.
                arrayDeque.offer(poolItem)
            }
        }
    }

    /**
     * This is the failure callback, paired with zzb for success. It reports the error, logs the
     * sgf event with the current count, logs the failure, and only then decides whether to retry.
     */
    override fun zza(th: Throwable) {
        AppConfig.instance.errorReporter.zzw(th, "SignalGeneratorImpl.initializeWebViewForSignalCollection")
        val aVar: SdkWebViewLoader = target as SdkWebViewLoader
        // initCount is shared by both callbacks: zza logs it and uses it for the retry limit, and
        // zzb logs it on success.
        val atomicInteger: AtomicInteger = aVar.initCount
        // sgi_rn logs the count before this failure's increment.
        CupIconRenderer.logEvent(aVar.adContext, "sgf", Pair("sgf_reason", th.message), Pair("se", "query_g"), Pair("ad_format", "BANNER"), Pair("rtype", Integer.toString(6)), Pair("scar", "true"), Pair("sgi_rn", Integer.toString(atomicInteger.get())))
        AdLogger.error("Failed to initialize webview for loading SDKCore. ", th)
        // && short-circuits, so the count grows only when the zzjV setting is true and the loader
        // is not initialized. getAndIncrement compares the value before the increment: with a
        // limit of 3, failures seen at counts 0, 1 and 2 retry, and the fourth failure does not.
        if ((AppSettings.instance.adsSettings.zzb(zzbdc.zzjV) as Boolean) && !aVar.initialized.get() && atomicInteger.getAndIncrement() < (AppSettings.instance.adsSettings.zzb(zzbdc.zzjW) as Int)) {
            // retryInit is the only action taken when the limit check passes. No count is reset
            // here.
            aVar.retryInit()
        }
    }

    /**
     * This is the success callback. It logs first, then records the event and marks the loader
     * initialized only under the zzjV setting.
     */
    override fun zzb(sdkWebViewResult: Any?) {
        AdLogger.info("Initialized webview successfully for SDKCore.")
        // initialized is set only while the zzjV setting is true. With it false, zza also never
        // retries.
        if (AppSettings.instance.adsSettings.zzb(zzbdc.zzjV) as Boolean) {
            val aVar: SdkWebViewLoader = target as SdkWebViewLoader
            CupIconRenderer.logEvent(aVar.adContext, "sgs", Pair("se", "query_g"), Pair("ad_format", "BANNER"), Pair("rtype", Integer.toString(6)), Pair("scar", "true"), Pair("sgi_rn", Integer.toString(aVar.initCount.get())))
            // Once initialized is true, a later failure in zza no longer passes the retry check.
            aVar.initialized.set(true)
        }
    }

    companion object {
        /**
         * A new map is built on each call. The integer source is stored as its decimal text, so 4
         * becomes "4".
         */
        @JvmStatic
        fun createAppInfoParams(auVar: AppData): HashMap<String, String?> {
            val hashMap: HashMap<String, String?> = HashMap<String, String?>()
            hashMap.put("build_version", auVar.buildVersion)
            hashMap.put("display_version", auVar.displayVersion)
            hashMap.put("source", Integer.toString(auVar.source))
            val instanceId: String? = auVar.instanceId
            // instance is left out when it is null or empty.
            if (!TextUtils.isEmpty(instanceId)) {
                hashMap.put("instance", instanceId)
            }
            return hashMap
        }

        /**
         * Client type, client version and Accept headers are always sent. Each device or app field
         * is sent only when it is non-null, so an empty string is still sent, unlike instance in
         * createAppInfoParams, which also skips empty text.
         */
        @JvmStatic
        fun addCrashlyticsHeaders(httpRequest: HttpRequestBuilder, auVar: AppData) {
            val googleAppId: String? = auVar.googleAppId
            if (googleAppId != null) {
                httpRequest.header("X-CRASHLYTICS-GOOGLE-APP-ID", googleAppId)
            }
            httpRequest.header("X-CRASHLYTICS-API-CLIENT-TYPE", "android")
            httpRequest.header("X-CRASHLYTICS-API-CLIENT-VERSION", "19.4.4")
            httpRequest.header("Accept", "application/json")
            val deviceModel: String? = auVar.deviceModel
            if (deviceModel != null) {
                httpRequest.header("X-CRASHLYTICS-DEVICE-MODEL", deviceModel)
            }
            val osBuildVersion: String? = auVar.osBuildVersion
            if (osBuildVersion != null) {
                httpRequest.header("X-CRASHLYTICS-OS-BUILD-VERSION", osBuildVersion)
            }
            val osDisplayVersion: String? = auVar.osDisplayVersion
            if (osDisplayVersion != null) {
                httpRequest.header("X-CRASHLYTICS-OS-DISPLAY-VERSION", osDisplayVersion)
            }
            // The installation id is read through the installation info at call time, not taken
            // from a field stored on auVar.
            val fid: String? = auVar.installation.getInstallationInfo().fid
            if (fid != null) {
                httpRequest.header("X-CRASHLYTICS-INSTALLATION-ID", fid)
            }
        }
    }
}
