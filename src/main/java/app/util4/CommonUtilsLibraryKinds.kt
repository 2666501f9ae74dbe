// Library internals that had been merged into app.util4.CommonUtils (material elevation, JSON value
// conversion, ad debug logging, Realtime Database node parsing, WorkManager content-uri checks, theme
// attribute lookup, listener holders, Firebase component cycle check, themed resource cache flush,
// retry strategies). Nothing in the app calls them; kept out of the build (build/excluded.txt).
package app.util4

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.LongSparseArray
import android.util.TypedValue
import android.view.View
import android.view.ViewParent
import android.view.Window
import androidx.work.impl.WorkDatabase
import com.zalrano.hydrocoach.R
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Challenge
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry
import com.google.android.gms.common.api.internal.o_2
import com.google.android.gms.common.api.internal.q_2
import com.google.android.gms.common.internal.O_2
import com.google.android.gms.internal.ads.zzbey
import com.google.android.gms.internal.ads.zzcag
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.components.DependencyCycleException
import com.google.firebase.database.DatabaseException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONStringer
import java.io.IOException
import java.lang.reflect.Field
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.WeakHashMap
import java.util.concurrent.Executor
import app.ads.config.AdLogConfig
import app.ads.debug.AdDebugLogUpdater
import app.dispatch3.AdDebugState
import app.dispatch3.AdLogger
import app.analytics.AnalyticsEvents
import app.analytics.AnalyticsHelper
import app.collection.ImmutableSortedMapBuilder
import app.components.ComponentDescriptor
import app.components.ComponentKey
import app.components.ComponentNode
import com.google.firebase.database.DatabaseReference
import app.drawable.ElevationDrawable
import app.drawable.RetryStrategyA
import app.drawable.RetryStrategyB
import app.model.AgeRange
import app.snapshot.BooleanNode
import app.snapshot.ChildKey
import app.snapshot.ChildrenNode
import app.snapshot.DoubleNode
import app.snapshot.EmptyNode
import app.snapshot.LongNode
import app.snapshot.RawValue
import app.snapshot.ServerValueNode
import app.snapshot.StringNode
import app.sql.SqlQuery
import app.store.LargeSortedMapBuilder
import app.handlers.ProfileStore
import units.UnitConverter
import app.views.ViewCompatCache
import app.views.ViewCompatScale
import app.window.WindowCompatHelper
import app.work.WorkConfiguration
import app.work.WorkItem
import app.work.impl.EnqueueChain
import app.work.impl.RetryStrategy

object CommonUtilsLibraryKinds {
    /**
     * Reflection lookups are cached. Each Loaded flag records that a lookup was tried, so a failed
     * lookup is not retried; a null value with its flag set means the target is unavailable.
     */
    @JvmField
    var themeFieldRef: Field? = null
    @JvmField
    var themeFieldRefLoaded = false
    @JvmField
    var themedCacheClass: Class<*>? = null
    @JvmField
    var themedCacheClassLoaded = false
    @JvmField
    var unthemedEntriesField: Field? = null
    @JvmField
    var unthemedEntriesFieldLoaded = false
    @JvmField
    var themedCacheField: Field? = null
    @JvmField
    var themedCacheFieldLoaded = false

    /** Sums the elevation of all parent views and passes it to the drawable when its elevation overlay is enabled. */
    fun setParentAbsoluteElevation(view: View, drawable: ElevationDrawable) {
        val overlay = drawable.state.overlay
        if (overlay != null && overlay.enabled) {
            var parent: ViewParent? = view.parent
            var elevation = 0.0f
            // The walk adds up the elevation of every ancestor that is a View and stops at the
            // first parent that is not one.
            while (parent is View) {
                val viewTags: WeakHashMap<*, *> = ViewCompatCache.tags
                elevation += ViewCompatScale.getElevation(parent)
                parent = parent.parent
            }
            val state = drawable.state
            // The drawable is notified only when the summed elevation actually changed.
            if (state.parentElevation != elevation) {
                state.parentElevation = elevation
                drawable.onElevationChanged()
            }
        }
    }

    @Throws(IOException::class)
    fun parseJsonToMap(json: String?): HashMap<String, Any?> {
        return try {
            // A null json throws from !! rather than as an IOException; only JSONException is
            // wrapped.
            val jsonObject = JSONObject(json!!)
            jsonToMap(jsonObject)
        } catch (e: JSONException) {
            throw IOException(e)
        }
    }

    @Throws(JSONException::class)
    fun jsonToMap(obj: JSONObject): HashMap<String, Any?> {
        // Every value goes through convertJsonValue, so nested objects and arrays become HashMaps
        // and ArrayLists all the way down.
        val map = HashMap<String, Any?>(obj.length())
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            map[key] = convertJsonValue(obj[key])
        }
        return map
    }

    @Throws(JSONException::class)
    fun convertJsonValue(value: Any?): Any? {
        // Example: {"a":[1,null],"b":{}} becomes {a=[1, null], b={}}. The JSONObject.NULL sentinel
        // becomes a real null, and other values pass through unchanged.
        if (value is JSONObject) {
            return jsonToMap(value)
        }
        if (value !is JSONArray) {
            return if (value === JSONObject.NULL) null else value
        }
        val mutableList = ArrayList<Any?>(value.length())
        for (i in 0 until value.length()) {
            mutableList.add(convertJsonValue(value[i]))
        }
        return mutableList
    }

    @Throws(IOException::class)
    fun toJsonString(obj: Any?): String {
        // Scalars are written directly. null becomes "null", and a String is quoted and escaped,
        // so a"b becomes "a\"b". Only maps and collections go through JSONStringer.
        if (obj == null) {
            return "null"
        }
        if (obj is String) {
            return JSONObject.quote(obj as String?)
        }
        if (obj is Number) {
            return try {
                JSONObject.numberToString(obj as Number?)
            } catch (e: JSONException) {
                throw IOException("Could not serialize number", e)
            }
        }
        if (obj is Boolean) {
            return if (java.lang.Boolean.TRUE == obj) "true" else "false"
        }
        val jSONStringer = JSONStringer()
        try {
            writeJsonValue(obj, jSONStringer)
            return jSONStringer.toString()
        } catch (e: JSONException) {
            throw IOException("Failed to serialize JSON", e)
        }
    }

    @Throws(JSONException::class)
    fun writeJsonValue(obj: Any?, jSONStringer: JSONStringer) {
        if (obj is Map<*, *>) {
            jSONStringer.`object`()
            // Map keys are cast to String, so a map with keys of any other type throws
            // ClassCastException rather than JSONException.
            for ((key, value) in obj) {
                jSONStringer.key(key as String?)
                writeJsonValue(value, jSONStringer)
            }
            jSONStringer.endObject()
            return
        }
        if (obj !is Collection<*>) {
            // Anything that is neither a map nor a collection is left to JSONStringer.value to
            // encode or reject.
            jSONStringer.value(obj)
            return
        }
        jSONStringer.array()
        for (obj2 in obj) {
            writeJsonValue(obj2, jSONStringer)
        }
        jSONStringer.endArray()
    }

    fun updateAdDebugLogging(context: Context) {
        val lock = AdDebugState.lock
        if (zzbey.zza.zze() as Boolean) {
            val i: Int
            try {
                // A failure to read the developer-options setting is logged and ends the update; a
                // value of 0 (off) leaves logging as it is.
                i = Settings.Global.getInt(context.contentResolver, "development_settings_enabled", 0)
            } catch (e: java.lang.Exception) {
                AdLogger.error("Fail to determine debug setting.", e)
                return
            }
            if (i != 0) {
                var z: Boolean
                // The enabled flag is read under AdDebugState.lock; the update is started only
                // while logging is still off.
                synchronized(AdDebugState.lock) { z = AdDebugState.enabled }
                if (!z) {
                    val future = AdDebugLogUpdater(context).zzb()
                    val logLevel = AdLogConfig.level
                    AdLogger.info("Updating ad debug logging enablement.")
                    zzcag.zza(future, "AdDebugLogUpdater.updateEnablement")
                    return
                }
            }
        }
    }

    fun parseSnapshotNode(value: Any?, priority: RawValue?): RawValue {
        var value = value
        var priority = priority
        try {
            if (value is Map<*, *>) {
                val map = value as Map<Any?, Any?>
                // A map may wrap a scalar: {".value": 5, ".priority": 1} yields a LongNode of 5
                // with the parsed priority.
                if (map.containsKey(".priority")) {
                    priority = ProfileStore.parsePriority(null, map[".priority"])
                }
                if (map.containsKey(".value")) {
                    value = map[".value"]
                }
            }
            if (value == null) {
                return EmptyNode.EMPTY
            }
            if (value is String) {
                return StringNode((value as String?)!!, priority)
            }
            if (value is Long) {
                return LongNode((value as Long?)!!, priority)
            }
            // An Int is widened to Long, so 5 and 5L give the same LongNode.
            if (value is Int) {
                return LongNode(((value as Int?)!!.toLong()), priority)
            }
            if (value is Double) {
                return DoubleNode((value as Double?)!!, priority)
            }
            if (value is Boolean) {
                return BooleanNode((value as Boolean?)!!, priority)
            }
            // Anything other than the scalar types, a Map or a List is rejected with
            // DatabaseException.
            if (value !is Map<*, *> && value !is List<*>) {
                throw DatabaseException("Failed to parse node with class " + value.javaClass.toString())
            }
            val hashMap: HashMap<ChildKey, RawValue?>
            if (value is Map<*, *>) {
                val map2 = value as Map<String, Any?>?
                if (map2!!.containsKey(".sv")) {
                    return ServerValueNode(map2, priority)
                }
                hashMap = HashMap<ChildKey, RawValue?>(map2.size)
                for (str in map2.keys) {
                    // Keys starting with "." are metadata and are never children. Children are
                    // parsed with an EMPTY priority, so a child's priority comes only from its own
                    // ".priority" key.
                    if (!str!!.startsWith(".")) {
                        val u2: RawValue = parseSnapshotNode(map2[str], EmptyNode.EMPTY)
                        if (!u2.isEmpty()) {
                            hashMap[ChildKey.fromString(str)] = u2
                        }
                    }
                }
            } else {
                val list = value as List<*>
                hashMap = HashMap<ChildKey, RawValue?>(list.size)
                for (i in list.indices) {
                    // List indexes become the keys "0", "1" and so on. For ["x", null], only child
                    // "0" is kept, because the null parses to an empty node and is dropped.
                    val key = "" + i
                    val u3: RawValue = parseSnapshotNode(list[i], EmptyNode.EMPTY)
                    if (!u3.isEmpty()) {
                        hashMap[ChildKey.fromString(key)] = u3
                    }
                }
            }
            // When every child is empty, the result is EmptyNode rather than a ChildrenNode with
            // no children.
            if (hashMap.isEmpty()) {
                return EmptyNode.EMPTY
            }
            val comparator = ChildrenNode.childComparator
            // Small child sets use the array-backed map, larger ones the tree-backed one
            val children = if (hashMap.size < 25) {
                ImmutableSortedMapBuilder.buildFrom(
                    ArrayList(
                        hashMap.keys
                    ), hashMap, comparator
                )
            } else {
                LargeSortedMapBuilder.buildFrom(ArrayList(hashMap.keys), hashMap, comparator)
            }
            return ChildrenNode(children, priority)
        } catch (e: ClassCastException) {
            // A ClassCastException anywhere in the parse, including in nested calls, is rethrown
            // as DatabaseException.
            throw DatabaseException("Failed to parse node", e)
        }
    }

    fun checkContentUriTriggerLimits(
        workDatabase: WorkDatabase,
        configuration: WorkConfiguration,
        continuation: EnqueueChain
    ) {
        var enqueuedCount = 0
        // The check runs only on API 24 and later; on older versions nothing is counted or thrown.
        if (Build.VERSION.SDK_INT >= 24) {
            val pending = arrayListOf(continuation)
            var operationCount = 0
            // A stack walk over the continuation and all its parents counts the new requests whose
            // constraints have content URI triggers.
            while (!pending.isEmpty()) {
                val current = pending.removeLast()
                val requests = current.requests as Iterable<WorkItem>
                operationCount += requests.count { it.spec.constraints.hasContentUriTriggers() }
                // Parent continuations are counted too.
                current.parents?.let { pending.addAll(it) }
            }
            // The database is queried only when this enqueue adds at least one such request.
            if (operationCount != 0) {
                val dao = workDatabase.u()
                val query = SqlQuery.acquire(
                    0,
                    "Select COUNT(*) FROM workspec WHERE LENGTH(content_uri_triggers)<>0 AND state NOT IN (2, 3, 5)"
                )
                val database = dao.database
                database.b()
                val cursor: Cursor = database.m(query)
                // The cursor and the query are released in finally, even when reading the count
                // throws. An empty cursor leaves the count at 0.
                try {
                    if (cursor.moveToFirst()) {
                        enqueuedCount = cursor.getInt(0)
                    }
                } finally {
                    cursor.close()
                    query.release()
                }
                val limit = configuration.contentUriTriggerWorkersLimit
                // Example: with a limit of 8, 7 already enqueued and 2 new requests, 9 > 8 throws,
                // while a total of exactly 8 is allowed.
                if (enqueuedCount + operationCount > limit) {
                    throw IllegalArgumentException(
                        "Too many workers with contentUriTriggers are enqueued:\ncontentUriTrigger workers limit: " + limit +
                            ";\nalready enqueued count: " + enqueuedCount +
                            ";\ncurrent enqueue operation count: " + operationCount +
                            ".\nTo address this issue you can: \n1. enqueue less workers or batch some of workers with content uri triggers together;\n2. increase limit via Configuration.Builder.setContentUriTriggerWorkersLimit;\nPlease beware that workers with content uri triggers immediately occupy slots in JobScheduler so no updates to content uris are missed."
                    )
                }
            }
        }
    }

    fun resolveThemeAttribute(context: Context, resId: Int): TypedValue? {
        val typedValue = TypedValue()
        // Attribute references are resolved to their final value; the method returns null when the
        // theme does not define the attribute.
        return if (context.theme.resolveAttribute(resId, typedValue, true)) typedValue else null
    }

    fun requireThemeAttributeData(context: Context, componentLabel: String?, resId: Int): Int {
        val resolveThemeAttribute = resolveThemeAttribute(context, resId)
        if (resolveThemeAttribute != null) {
            return resolveThemeAttribute.data
        }
        // The message names the component and the attribute's resource name so the missing theme
        // attribute can be found.
        throw IllegalArgumentException(
            String.format(
                "%1\$s requires a value for the %2\$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                componentLabel,
                context.resources.getResourceName(resId)
            )
        )
    }

    fun <EventListenerType> createListenerHolder(
        eventListenerType: EventListenerType, str: String?
    ): o_2<*> {
        O_2.j(eventListenerType, "Listener must not be null")
        O_2.g(str, "Listener type must not be empty")
        return o_2(eventListenerType, str)
    }

    fun <EventListenerType> createListenerHolderWithExecutor(
        eventListenerType: EventListenerType,
        str: String?,
        executor: Executor?
    ): q_2<*> {
        O_2.j(eventListenerType, "Listener must not be null")
        O_2.j(executor, "Executor must not be null")
        return q_2(eventListenerType, str, executor)
    }

    fun <EventListenerType> createListenerHolderWithLooper(
        looper: Looper?, eventListenerType: EventListenerType, str: String?
    ): q_2<*> {
        // Unlike the executor variant, the looper variant also checks the type string.
        O_2.j(eventListenerType, "Listener must not be null")
        O_2.j(looper, "Looper must not be null")
        O_2.j(str, "Listener type must not be null")
        return q_2(looper, eventListenerType, str)
    }

    /** Links components to the components they depend on and throws when they cannot all be ordered. */
    fun checkDependencyCycles(unsortedComponents: ArrayList<ComponentDescriptor?>) {
        val mutableList: List<ComponentDescriptor?> = unsortedComponents
        val size = mutableList.size
        val map = HashMap<ComponentKey?, HashSet<ComponentNode?>?>(size)
        val it = mutableList.iterator()
        while (it.hasNext()) {
            val next = it.next()
            val componentNode = ComponentNode(next)
            // One node is created per component and registered under every interface it provides.
            // The key's flag is true when type is not 0.
            for (componentDependencyInterface in next!!.providedInterfaces) {
                val isInitializationLazyDeferred = next.type == 0
                val componentKey = ComponentKey(componentDependencyInterface!!, !isInitializationLazyDeferred)
                if (!map.containsKey(componentKey)) {
                    map[componentKey] = HashSet()
                }
                val hashSet = map[componentKey]
                // A key registered by a component of type 0 may have only one provider; keys of
                // other types collect several nodes in their set.
                if (!hashSet!!.isEmpty() && isInitializationLazyDeferred) {
                    throw IllegalArgumentException("Multiple components provide $componentDependencyInterface.")
                }
                hashSet.add(componentNode)
            }
        }
        for (set in map.values) {
            for (componentNode2 in set!!) {
                for (dependency in componentNode2!!.component.dependencies) {
                    // Only dependencies with injection 0 create edges. The target key's flag is
                    // true when kind is 2, and a dependency with no provider is skipped.
                    if (dependency.injection != 0) {
                        continue
                    }
                    val keySet = map[ComponentKey(dependency.target, dependency.kind == 2)] ?: continue
                    for (componentNode3 in keySet) {
                        componentNode2.dependencies.add(componentNode3)
                        componentNode3!!.dependents.add(componentNode2)
                    }
                }
            }
        }
        val hashSet2 = HashSet<ComponentNode?>()
        for (set2 in map.values) {
            hashSet2.addAll(set2!!)
        }
        // This is a topological sort that starts from nodes nobody depends on. Removing a node
        // frees its dependencies, and a dependency joins the queue once it has no dependents left.
        val pending = HashSet<ComponentNode?>()
        val it2 = hashSet2.iterator()
        while (it2.hasNext()) {
            val next2 = it2.next()
            if (next2!!.dependents.isEmpty()) {
                pending.add(next2)
            }
        }
        var i: Int = 0
        while (!pending.isEmpty()) {
            val componentNode4 = pending.iterator().next()
            pending.remove(componentNode4)
            i += 1
            val it3 = componentNode4!!.dependencies.iterator()
            while (it3.hasNext()) {
                val next3 = it3.next()
                next3.dependents.remove(componentNode4)
                if (next3.dependents.isEmpty()) {
                    pending.add(next3)
                }
            }
        }
        // When every component was removed, no cycle exists. Example: if A depends on B and B on
        // A, both keep a dependent, the queue starts empty, 0 ≠ 2, and the method throws.
        if (i == unsortedComponents.size) {
            return
        }
        val arrayList = ArrayList<ComponentDescriptor?>()
        for (componentNode5 in hashSet2) {
            // Only the nodes still stuck on both sides, with remaining dependents and
            // dependencies, are listed in the exception.
            if (!componentNode5!!.dependents.isEmpty() && !componentNode5.dependencies.isEmpty()) {
                arrayList.add(componentNode5.component)
            }
        }
        throw DependencyCycleException("Dependency cycle detected: " + Arrays.toString(arrayList.toTypedArray()))
    }

    fun nullSafeCompare(comparable: Comparable<*>?, comparable2: Comparable<*>?): Int {
        // The same reference, including two nulls, compares as equal; otherwise null sorts before
        // any value.
        if (comparable === comparable2) {
            return 0
        }
        if (comparable == null) {
            return -1
        }
        if (comparable2 == null) {
            return 1
        }
        return (comparable as Comparable<Any?>).compareTo(comparable2)
    }

    fun flushThemedResourceCache(themedResourceCache: Any?) {
        if (!themedCacheClassLoaded) {
            try {
                themedCacheClass = Class.forName("android.content.res.ThemedResourceCache")
            } catch (e: ClassNotFoundException) {
                Log.e("ResourcesFlusher", "Could not find ThemedResourceCache class", e)
            }
            // The flag is set even when the class is missing, so the lookup and its log line
            // happen only once.
            themedCacheClassLoaded = true
        }
        val cls = themedCacheClass ?: return
        if (!unthemedEntriesFieldLoaded) {
            try {
                val declaredField = cls.getDeclaredField("mUnthemedEntries") as Field
                unthemedEntriesField = declaredField
                declaredField.isAccessible = true
            } catch (e2: NoSuchFieldException) {
                Log.e(
                    "ResourcesFlusher",
                    "Could not retrieve ThemedResourceCache#mUnthemedEntries field",
                    e2
                )
            }
            unthemedEntriesFieldLoaded = true
        }
        val field = unthemedEntriesField ?: return
        var longSparseArray: LongSparseArray<*>? = null
        try {
            // The field is read from the given cache instance. An access failure is logged and
            // nothing is cleared.
            longSparseArray = field[themedResourceCache] as LongSparseArray<*>?
        } catch (e3: IllegalAccessException) {
            Log.e(
                "ResourcesFlusher",
                "Could not retrieve value from ThemedResourceCache#mUnthemedEntries",
                e3
            )
        }
        longSparseArray?.clear()
    }

    fun createStrategy(strategy: Int): RetryStrategy {
        // Strategy 1 gives RetryStrategyB; 0 and every other value give RetryStrategyA.
        return if (strategy != 0) {
            if (strategy != 1) RetryStrategyA() else RetryStrategyB()
        } else RetryStrategyA()
    }
}
