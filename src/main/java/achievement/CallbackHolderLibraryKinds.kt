// Library internals merged into achievement.CallbackHolder by the shrinker (Firebase Realtime Database sync
// tree and tracked-query store, repository auth-token listener, Firebase components provider, Crashlytics
// settings parsing and report sending, Google Mobile Ads future callback, appcompat ActionMenuView/Toolbar
// menu callbacks and decor window-insets listener, a task-completion result callback) and the old
// achievements counter child listener (DataHolder on AchievementCheckerActivity; achievement.AchievementChecker
// does that job now). Nothing in the app creates these kinds; kept out of the build (build/excluded.txt)
// as a record of the original file. The app's own kind (customer info for the paywall) stays in CallbackHolder.kt.
package achievement

import actionbar.ActionBarAdapter
import actionbar.DiaryHost

import ads.AdResult

import android.graphics.Rect
import android.os.Build
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity
import com.google.android.gms.internal.ads.zzdel
import com.google.android.gms.internal.ads.zzgcx
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks

import compat.ContextColors

import components.ComponentFactory

import connection.AmountPresenter
import connection.TokenListener

import g6.CrashFiles
import crash.CrashHandler

import database.ChildListener
import database.DbError
import database.Snapshot

import events.EventHandler

import firebase.FirebaseApp

import inject.AppHolder
import inject.Provider

import java.lang.reflect.Method
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

import menu.MenuModeListener
import menu.MenuModel

import org.json.JSONException
import org.json.JSONObject

import parsers.SettingsHelper
import parsers.SettingsJsonParser

import parsing.Parser

import query.QuerySpec
import query.QueryView

import repo.EventListener

import repo.QueryNode
import repo.Repository
import repo.TreePath

import results.ResultCallback

import settings.AppSettings
import settings.SettingsTransform

import app.dispatch3.TaskDispatcher

import tracking.TrackedQuery
import tracking.TrackedQueryStore

import util.Assertions

import viewcompat.InsetsCompat
import viewcompat.RootInsets
import app.views.ViewCompatCache
import viewcompat.ViewListener

import widget.FitWindows
import widget.MenuCallback

/**
 * Shared callback implementation; [type] selects the behaviour where one method serves several uses.
 */
class CallbackHolderLibraryKinds(@JvmField val delegate: Any,
                     @JvmField val type: Int) : ChildListener,
                                                Provider,
                                                SuccessContinuation<AppSettings, Void>,
                                                zzgcx<Any?>,
                                                ViewListener,
                                                MenuCallback,
                                                ResultCallback,
                                                MenuModeListener,
                                                TokenListener,
                                                EventListener,
                                                EventHandler,
                                                Parser {

    /**
     * Type 18 gets a HashMap delegate. Every other type gets an AtomicBoolean that starts false.
     */
    constructor(type: Int) : this(if (type == 18) HashMap<Any?, Any?>() else AtomicBoolean(false), type) {
        if (type == 18) {
            HashMap<Any?, Any?>()
        }
    }

    /**
     * Always builds type 2 with the crash handler as delegate, whatever the label.
     */
    constructor(crashHandler: CrashHandler, label: String) : this(crashHandler, 2)

    override fun visit(path: TreePath,
                       value: Any?,
                       accumulator: Any?): Any? {
        // Type 17 releases the listens under a UserData node. Any other type marks the
        // tracked queries complete in a TrackedQueryStore.
        when (type) {
            // The casts follow the type. Type 17 needs a QueryNode value and a UserData delegate,
            // the others a Map of TrackedQuery values and a TrackedQueryStore delegate, and a
            // mismatch throws ClassCastException.
            17 -> {
                val node = value as QueryNode
                val empty = path.isEmpty()
                val syncTree = delegate as UserData
                // A complete view at a non-root path is released with its single spec. At the
                // root, or without a complete view, every view of the node is released one by one.
                if (!empty && node.hasCompleteView()) {
                    // At a non-root path only the complete view's spec is released, even when the
                    // node holds further views.
                    val spec: QuerySpec = node.getCompleteView().spec
                    val listenProvider = syncTree.listenProvider
                    // The spec is normalized before release, and the listener is stopped with the
                    // normalized form.
                    val normalized = UserData.normalize(spec)
                    syncTree.release(spec)
                    listenProvider.stopListening(normalized)
                } else {
                    // The view list is cast to ArrayList, so another List type throws here. An
                    // empty list releases nothing.
                    for (view in node.getViews() as ArrayList<QueryView>) {
                        val spec: QuerySpec = view.spec
                        val listenProvider = syncTree.listenProvider
                        val normalized = UserData.normalize(spec)
                        syncTree.release(spec)
                        listenProvider.stopListening(normalized)
                    }
                }
            }
            else -> {
                val queries = value as Map<*, *>
                for (entry in queries.entries) {
                    // Only the map values are used, and each must be a TrackedQuery.
                    val query = entry.value as TrackedQuery
                    // Queries already complete are left alone. The rest are saved again with
                    // complete set to true, keeping id, spec, lastUse and active.
                    if (!query.complete) {
                        val spec = query.spec
                        val lastUse = query.lastUse
                        val id = query.id
                        val active = query.active
                        val completed = TrackedQuery(id, spec, lastUse, true, active)
                        (delegate as TrackedQueryStore).save(completed)
                    }
                }
            }
        }
        // Always returns null, so nothing is carried forward as the accumulator.
        return null
    }

    /**
     * TaskCompletionSource.setResult throws IllegalStateException when the task is already
     * complete, so one holder can settle its task only once.
     */
    override fun onSuccess(result: String) {
        (delegate as TaskCompletionSource<String>).setResult(result)
    }

    /**
     * Only the message survives. The failure becomes a new plain Exception, so callers of the task
     * see neither the original type nor its stack.
     */
    override fun onFailure(message: String) {
        val exception = Exception(message)
        (delegate as TaskCompletionSource<*>).setException(exception)
    }

    /**
     * Detaches before reporting. The activity is cleared after the error is shown, so a second
     * cancel on this holder shows nothing.
     */
    override fun onCancelled(error: DbError) {
        // The delegate must be a DataHolder. detach runs even when no activity is attached, so the
        // listener goes away on every cancel.
        val dataHolder = delegate as DataHolder
        dataHolder.detach()
        val activity: AchievementCheckerActivity? = dataHolder.activity
        if (activity != null) {
            activity.showDatabaseError(error.getDetails())
            dataHolder.activity = null
        }
    }

    override fun onChildChanged(snapshot: Snapshot) {
        // No-op
    }

    override fun onChildMoved(snapshot: Snapshot,
                              previousKey: String?) {
        // No-op
    }

    override fun onChildAdded(snapshot: Snapshot) {
        // Children whose value does not read as a Long are ignored. Counters are keyed by the last
        // path segment, so a later child with the same key overwrites the earlier value.
        if (snapshot.getValue(Long::class.javaObjectType) != null) {
            (delegate as DataHolder).counters.put(snapshot.path.lastKey(),
                                                  snapshot.getValue(Long::class.javaObjectType))
        }
    }

    override fun onChildRemoved(snapshot: Snapshot) {
        // No-op
    }

    /**
     * The delegate receives only the throwable's message, which may be null.
     */
    override fun zza(e: Throwable) {
        (delegate as zzdel).zzb(e.message)
    }

    /**
     * The result must be an AdResult. Any other value, null included, makes the cast throw.
     */
    override fun zzb(result: Any?) {
        (delegate as zzdel).zza(result as AdResult)
    }

    /**
     * The delegate must be a Repository. Both debug lines are logged first, whether or not the
     * connection is up.
     */
    override fun onTokenChanged(token: String?) {
        val repository = this.delegate as Repository
        repository.logger.debug(null,
                                "Auth token changed, triggering auth token refresh")
        val client: AmountPresenter = repository.connection
        client.logger.debug(null,
                            "Auth token refreshed.",
                            *arrayOfNulls<Any>(0))
        // The token is stored even while disconnected. Nothing is sent in that case.
        client.authToken = token
        if (client.isConnected()) {
            // A non-null token re-sends auth. A null token sends "unauth" instead, and the two
            // checks hold because authToken was just set to null.
            if (token != null) {
                client.sendAuth(false)
                return
            }
            Assertions.verify(
                client.isConnected(),
                "Must be connected to send unauth."
            )
            Assertions.verify(
                client.authToken == null,
                "Auth token must not be set."
            )
            // An empty map and no completion callback go with the action, so no reply is handled
            // here.
            client.sendAction("unauth", false, Collections.emptyMap<String, Any>(), null)
        }
    }

    @Throws(JSONException::class)
    fun parseSettings(`object`: JSONObject): AppSettings {
        // getInt throws JSONException when the key is missing or not numeric.
        val settingsVersion = `object`.getInt("settings_version")
        // With settings_version 3, SettingsHelper is used. With 2 or 4, the error is logged and
        // SettingsJsonParser is used. A missing key throws before either happens.
        val transform: SettingsTransform
        // Only version 3 uses SettingsHelper. Any other version is logged and falls back to the
        // default parser.
        if (settingsVersion != 3) {
            Log.e("FirebaseCrashlytics",
                  "Could not determine SettingsJsonTransform for settings version " + settingsVersion
                          + ". Using default settings values.",
                  null)
            transform = SettingsJsonParser(25)
        } else {
            transform = SettingsHelper(26)
        }
        // The delegate must be a SettingsHelper here, or the cast throws.
        return transform.build(this.delegate as SettingsHelper, `object`)
    }

    override fun onMenuModeChange(menu: MenuModel) {
        // With no callback set, the mode change is dropped.
        val callback = (delegate as ActionMenuView).L
        if (callback != null) {
            callback.onMenuModeChange(menu)
        }
    }

    /**
     * Returns true only when one of the two handlers reports the item handled. With no listener
     * set, the item stays unhandled.
     */
    override fun onMenuItemSelected(
            menu: MenuModel,
            item: MenuItem
                  ): Boolean {
        val listener = (delegate as ActionMenuView).Q
        if (listener != null) {
            // The listener is cast to TaskDispatcher and its target to Toolbar, and any other
            // object throws ClassCastException.
            val toolbar = (listener as TaskDispatcher).target as Toolbar
            val handled: Boolean
            // The toolbar's own W_3 handler gets the item first. Only if it declines is the action
            // bar adapter's callback asked, with feature id 0.
            if (toolbar.W_3.a(item)) {
                handled = true
            } else {
                val menuCallback = toolbar.b0
                // The fallback must be a CallbackHolder whose delegate is an ActionBarAdapter.
                handled = if (menuCallback != null) {
                    ((menuCallback as CallbackHolder).delegate as ActionBarAdapter)
                        .callbackWrapper.callback.onMenuItemSelected(0, item)
                } else {
                    // If the first handler declines and the toolbar has no fallback, the method
                    // returns false.
                    false
                }
            }
            if (handled) {
                return true
            }
        }
        return false
    }

    override fun onApplyWindowInsets(
            view: View,
            windowInsets: InsetsCompat
                  ): InsetsCompat {
        // The original top is kept so the insets are rebuilt only when the top value actually
        // changes.
        val originalTop: Int = windowInsets.insetTop()
        // The delegate must be a DiaryHost. The rects, the guard view and the overlay flag all
        // live on it, so repeated passes reuse the same guard.
        val host = delegate as DiaryHost
        var newTop: Int = windowInsets.insetTop()
        val modeView = host.actionModeView
        var showGuard = false
        // Margins are adjusted only for an action mode view with margin params. Otherwise
        // showGuard stays false and the guard is hidden below.
        if (modeView != null && modeView.layoutParams is ViewGroup.MarginLayoutParams) {
            val params = host.actionModeView.layoutParams as ViewGroup.MarginLayoutParams
            // Starting at true covers the hidden view whose nonzero top margin is cleared. Every
            // other path sets it explicitly.
            var marginsChanged = true
            // While the view is shown, its margins track the fitted insets. While hidden, only the
            // top margin is reset to 0.
            if (host.actionModeView.isShown) {
                // Both rects are allocated once and then reused on every insets pass.
                if (host.tempRectInsets == null) {
                    host.tempRectInsets = Rect()
                    host.tempRectLocalInsets = Rect()
                }
                val insets = host.tempRectInsets
                val localInsets = host.tempRectLocalInsets
                // The rect is filled from the incoming insets before the compute step, so if
                // neither compute path changes it, the raw values become the margins.
                insets.set(windowInsets.insetLeft(), windowInsets.insetTop(),
                           windowInsets.insetRight(), windowInsets.insetBottom())
                val decor = host.subDecor
                if (Build.VERSION.SDK_INT >= 29) {
                    FitWindows.compute(decor, insets, localInsets)
                } else {
                    // Older platforms only reach computeFitSystemWindows through reflection
                    if (!ViewUtils.methodLookedUp) {
                        // The flag is set before the lookup, so a missing method is searched for
                        // only once per process.
                        ViewUtils.methodLookedUp = true
                        try {
                            ViewUtils.fitSystemWindowsMethod = View::class.java
                                .getDeclaredMethod("computeFitSystemWindows", Rect::class.java, Rect::class.java)
                            if (!ViewUtils.fitSystemWindowsMethod.isAccessible) {
                                ViewUtils.fitSystemWindowsMethod.isAccessible = true
                            }
                        } catch (e: NoSuchMethodException) {
                            Log.d("ViewUtils", "Could not find method computeFitSystemWindows. Oh well.")
                        }
                    }
                    val method: Method? = ViewUtils.fitSystemWindowsMethod
                    // If the method is missing or the call fails, the raw window insets are used
                    // as the margins.
                    if (method != null) {
                        try {
                            method.invoke(decor, insets, localInsets)
                        } catch (e: Exception) {
                            Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e)
                        }
                    }
                }
                // Only top, left and right feed the margins. The bottom inset never reaches the
                // action mode view.
                val top = insets.top
                val left = insets.left
                val right = insets.right
                val rootInsets = RootInsets.get(host.subDecor)
                // Without root insets on the sub-decor, the guard's side margins fall back to 0.
                val rootLeft = if (rootInsets == null) 0 else rootInsets.insetLeft()
                val rootRight = if (rootInsets == null) 0 else rootInsets.insetRight()
                // Margins are written only on change. marginsChanged decides whether the layout
                // params are reassigned below.
                if (params.topMargin == top && params.leftMargin == left
                        && params.rightMargin == right) {
                    marginsChanged = false
                } else {
                    params.topMargin = top
                    params.leftMargin = left
                    params.rightMargin = right
                    marginsChanged = true
                }
                val context = host.context
                // A guard is created only when there is a top inset. It fills the width, takes the
                // top margin as its height and follows the root's side insets.
                if (top > 0 && host.statusGuard == null) {
                    // A new guard starts as tall as the top margin just written, e.g. 63 for a
                    // fitted top of 63. It is hidden until the visibility step at the end.
                    val newGuard = View(context)
                    host.statusGuard = newGuard
                    newGuard.visibility = View.GONE
                    // gravity 51 = top | left
                    val guardParams = FrameLayout.LayoutParams(-1, params.topMargin, 51)
                    guardParams.leftMargin = rootLeft
                    guardParams.rightMargin = rootRight
                    // Index -1 appends the guard as the last child of the sub-decor.
                    host.subDecor.addView(host.statusGuard, -1, guardParams)
                } else {
                    // An existing guard is never removed here. Later passes only resize it, down
                    // to height 0 when the top margin becomes 0.
                    val existingGuard = host.statusGuard
                    if (existingGuard != null) {
                        val guardParams = existingGuard.layoutParams as ViewGroup.MarginLayoutParams
                        val height = guardParams.height
                        val topMargin = params.topMargin
                        // Params are reassigned only on change, since setting layout params
                        // requests a new layout.
                        if (height != topMargin || guardParams.leftMargin != rootLeft || guardParams.rightMargin != rootRight) {
                            guardParams.height = topMargin
                            guardParams.leftMargin = rootLeft
                            guardParams.rightMargin = rootRight
                            host.statusGuard.layoutParams = guardParams
                        }
                    }
                }
                // showGuard depends only on whether a guard exists, not on the top being positive,
                // so a zero-height guard is still made visible.
                val guard = host.statusGuard
                showGuard = guard != null
                // The background is picked only while the guard is not yet visible, from the light
                // status bar flag.
                if (showGuard && guard.visibility != View.VISIBLE) {
                    // 0x2000: light status bar flag
                    guard.setBackgroundColor(if ((guard.windowSystemUiVisibility and 0x2000) != 0)
                        ContextColors.getColor(context, 2131099654)
                    else
                        ContextColors.getColor(context, 2131099653))
                }
                // Outside overlay mode, a visible guard takes over the top inset, so the view gets
                // a top of 0.
                if (!host.overlayActionMode && showGuard) {
                    // Example: incoming top 63, view shown, fitted top 63, guard present and
                    // overlay off gives topMargin 63, a visible 63-tall guard and newTop 0, so the
                    // insets are rebuilt with top 0. With overlay on, newTop stays 63 and the
                    // original insets pass through.
                    newTop = 0
                }
            } else if (params.topMargin != 0) {
                // A hidden view only gets its top margin back to 0. The left and right margins
                // keep their last values.
                params.topMargin = 0
            } else {
                marginsChanged = false
            }
            // Reassigning layoutParams requests a layout, so it happens only after a margin moved.
            if (marginsChanged) {
                host.actionModeView.layoutParams = params
            }
        }
        // Visibility is set outside the margin block, so the guard is hidden whenever the action
        // mode view is hidden or has no margin params.
        val guard = host.statusGuard
        if (guard != null) {
            guard.visibility = if (showGuard) View.VISIBLE else View.GONE
        }
        // A new insets object is built only when the top changed. Otherwise the given one passes
        // through.
        return ViewCompatCache.dispatchInsets(view,
            if (originalTop != newTop)
                windowInsets.replaceInsets(windowInsets.insetLeft(), newTop, windowInsets.insetRight(), windowInsets.insetBottom())
            else windowInsets)
    }

    override fun then(settings: AppSettings?): Task<Void> {
        // Null settings complete the chain with a null result instead of failing it.
        if (settings == null) {
            Log.w("FirebaseCrashlytics",
                  "Received null app settings, cannot send reports at crash time.",
                  null)
            return Tasks.forResult(null)
        }
        // The delegate must be a CrashHandler. Its files object supplies the input for report
        // sending and the uploader, which gets the config value and null.
        val files = (this.delegate as CrashHandler).files
        // Completes once both the report sending and the upload finish, and fails if either fails.
        return Tasks.whenAll(CrashFiles.sendReports(files),
                             files.uploader.upload(files.config.value,
                                                   null))
    }

    /**
     * Every call goes through ComponentFactory.create with the holder's app, with no caching here.
     * The app must be a FirebaseApp, or the cast throws.
     */
    override fun get(): Any {
        val app = (delegate as AppHolder).app as FirebaseApp
        return ComponentFactory.create(app)
    }

}
