// Library internals merged into the d_2 host by the shrinker (Firebase Realtime Database core node/server-value
// code, kotlin collection builders, kotlinx.serialization, Play Billing bundle checks, Play services status,
// Volley cache headers, Firebase Auth link parameters); nothing in the app calls them.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

@file:JvmName("HydroCoachUtilsLibraryKinds")

package com.bumptech.glide


import app.reminder.AnalyticsLogger
import android.app.AlarmManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.E_2
import billing.BillingResponses
import billing.BillingResult
import com.zalrano.hydrocoach.R
import com.zalrano.hydrocoach.receiver.DrinkReminderReceiver
import com.zalrano.hydrocoach.receiver.ReengagementReveiver
import com.zalrano.hydrocoach.services.PartnerConnectionActualDataSyncJobService
import com.zalrano.hydrocoach.services.UpdatePeripheryService
import com.zalrano.hydrocoach.services.WeatherForecastOfTodaySyncJobService
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WeatherData
import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.play_billing.zze
import com.google.common.util.concurrent.v_2
import com.google.firebase.auth.FirebaseAuth
import core.ChildPath
import core.CompoundWrite
import core.ResolveVisitor
import core.WriteTree
import core.WriteTreeRef
import com.google.firebase.database.DatabaseReference
import dates.DateKeys
import executors.TaskExecutor
import app.handlers.ProfileStore
import app.delegates.MultiDelegate
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.encoding.Encoder
import app.intake.listeners.DelayedTask
import app.intake.listeners.IntakeCallback
import app.util4.CommonUtils
import app.prefs2.AppPreferences
import reminders.ReminderDay
import reminder2.ReminderWindows
import results.AlertDialogBuilder
import sizing.Capacities
import snapshot.AppConstants
import snapshot.ChildKey
import snapshot.DailyTargetWeatherEntry
import snapshot.IntNode
import snapshot.LeafNode
import snapshot.ParentNode
import snapshot.PurchaseEntity
import snapshot.RawValue
import util.ValueUtils
import tracing.TracedRunnable
import utilities.Assertions
import utilities.ServerTimestamp
import volley.CacheEntry
import volley.NetworkResponse
import volley.VolleyLog
import work.WorkTracer
import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.Locale
import java.util.TimeZone
import java.util.Timer
import kotlin.collections.builders.SetBuilder
import org.joda.time.DateTime

/**
 * Wraps one element, null included, in an immutable set of size one.
 */
fun singletonSet(element: Any?): Set<Any?> = Collections.singleton(element)

/**
 * Picks the result by argument count: the empty set for none, a singleton for one, and otherwise a
 * LinkedHashSet whose initial capacity comes from Capacities.capacityFor.
 */
fun singletonSet(vararg elements: Any?): Set<Any?> {
    return when (elements.size) {
        // A call with no arguments gets the shared empty set.
        0 -> emptySet()
        // With one Any? argument this resolves to the non-vararg overload, so it does not recurse.
        1 -> singletonSet(elements[0])
        else -> {
            // Keeps first-seen order and collapses duplicates, so (1, 1, 2) gives a two-element
            // set.
            val set = LinkedHashSet<Any?>(Capacities.capacityFor(elements.size))
            for (e in elements) set.add(e)
            set
        }
    }
}

/**
 * Estimates a leaf's size from its concrete type. AppConstants and PurchaseEntity count 8 and
 * IntNode counts 4. DailyTargetWeatherEntry counts its string length plus 2, so "abc" counts 5.
 * Any other leaf type throws IllegalArgumentException.
 */
fun estimateNodeSize(node: LeafNode): Long {
    val ownSize = when (node) {
        is AppConstants, is PurchaseEntity -> 8L
        is IntNode -> 4L
        is DailyTargetWeatherEntry -> node.stringValue.length + 2L
        else -> throw IllegalArgumentException("Unknown leaf node type: " + node.javaClass)
    }

    if (node.priorityNode.isEmpty()) {
        return ownSize
    }

    // A priority adds its own estimate plus 24. An IntNode with an IntNode priority counts 4 + 4 +
    // 24 = 32. The priority must itself be a LeafNode or the cast throws.
    return estimateNodeSize(node.priorityNode as LeafNode) + (ownSize + 24L)
}

/**
 * Sums the estimate over a whole node tree, recursing through parents down to the leaves; each
 * leaf is sized by estimateNodeSize.
 */
fun estimateTreeSize(node: RawValue): Long {
    if (node.isEmpty()) {
        // An empty node still counts 4.
        return 4L
    }
    if (node.isLeaf()) {
        return estimateNodeSize(node as LeafNode)
    }
    // Past the empty and leaf checks only a ParentNode is expected, and hardAssert checks that
    // with the node's class in its message.
    Assertions.hardAssert("Unexpected node type: " + node.javaClass, node is ParentNode)
    // A parent counts 1, plus each key's length plus 4 and the child's size. It adds 12 and the
    // priority's size when it has a priority. Example: one child "ab" holding an IntNode gives 1 +
    // 2 + 4 + 4 = 11.
    var size = 1L
    for (entry in node) {
        size += entry.key.value.length + 4L
        size += estimateTreeSize(entry.value)
    }

    // A parent's priority adds 12 plus the priority's own estimate, where a leaf's adds 24. One
    // IntNode child at key "ab" and an IntNode priority give 11 + 12 + 4 = 27.
    return if (!node.priority().isEmpty()) {
        estimateNodeSize(node.priority() as LeafNode) + (size + 12L)
    } else {
        size
    }
}

/**
 * Builds the server values map that resolveServerValue reads: a single "timestamp" entry holding
 * kind.timestampValue(). Each call returns a new, mutable HashMap.
 */
fun timestampMap(kind: ServerTimestamp): HashMap<String?, Any?> {
    val value = HashMap<String?, Any?>()
    // resolveServerValue looks this entry up under the same "timestamp" key.
    value["timestamp"] = kind.timestampValue()
    return value
}

/**
 * Packs executor, tracer, tag, operation and a new E_2(0) into a TracedRunnable and passes it to
 * a_2.Q. The caller gets a newly made WorkTracer back.
 */
fun traceAsync(
    tracer: WorkTracer,
    tag: String,
    executor: TaskExecutor,
    operation: () -> Any?,
): WorkTracer {
    val resultHolder = E_2(0)
    android.support.v4.media.session.a_2.Q(TracedRunnable(executor, tracer, tag, operation, resultHolder))
    return WorkTracer()
}

/**
 * Counts the non-empty leaves below a node, and parent nodes themselves add nothing. A parent
 * whose child "a" is a leaf and whose child "b" holds two leaves gives 3.
 */
fun countLeaves(node: RawValue): Int {
    if (node.isEmpty()) {
        // Empty nodes count 0, so only non-empty leaves are counted, at any depth.
        return 0
    }
    if (node.isLeaf()) {
        return 1
    }
    Assertions.hardAssert("Unexpected node type: " + node.javaClass, node is ParentNode)
    var total = 0
    for (entry in node) {
        total += countLeaves(entry.value)
    }
    return total
}

/**
 * Two nulls are equal; null against a non-null value is not.
 */
fun equalsNullSafe(a: Any?, b: Any?): Boolean = a === b || (a != null && a == b)

@Throws(IOException::class)
fun appendValue(builder: StringBuilder, value: Any?, transform: ((Any?) -> CharSequence?)?) {
    // A transform overrides the type-based formatting below.
    if (transform != null) {
        // The transform's result is appended as a CharSequence, so a transform that returns null
        // appends "null".
        builder.append(transform(value))
        return
    }
    when (value) {
        // A null value appends the text "null", as StringBuilder does for a null CharSequence. A
        // Char is appended as a character, not as its code.
        null, is CharSequence -> builder.append(value as CharSequence?)
        is Char -> builder.append(value)
        else -> builder.append(value.toString())
    }
}

fun encodeWithSerializer(encoder: Encoder, serializer: SerializationStrategy<Any?>, value: Any?) {
    // A nullable descriptor lets the serializer write null itself. Otherwise null goes through
    // encodeNull, so the serializer never receives it.
    if (serializer.descriptor.isNullable) {
        encoder.encodeSerializableValue(serializer, value)
        return
    }

    if (value == null) {
        encoder.encodeNull()
    } else {
        encoder.encodeSerializableValue(serializer, value)
    }
}

/**
 * Calls backing.b() on builder.a first. It then returns the builder itself when backing.y is above
 * 0, and otherwise the single shared SetBuilder.b.
 */
fun buildSetIfNonEmpty(builder: SetBuilder<Any?>): Set<Any?> {
    val backing = builder.a
    backing.b()
    return if (backing.y > 0) {
        builder
    } else {
        SetBuilder.b
    }
}

// ---------------------------------------------------------------------------
//  Server value resolution
// ---------------------------------------------------------------------------

fun resolveServerValue(value: Any?, source: v_2, serverValues: HashMap<String?, Any?>): Any? {
    // Anything but a map is returned unchanged, null included, because only a map can carry a
    // ".sv" marker.
    if (value !is Map<*, *>) {
        return value
    }

    // A map without a ".sv" key is plain data and is returned as is; nested maps are not searched.
    if (!value.containsKey(".sv")) {
        return value
    }

    var resolved: Any? = null
    // The ".sv" entry is either a String that names a server value or a Map that describes an
    // operation. Any other type leaves resolved null.
    when (val untyped = value[".sv"]) {
        is String -> {
            // Only the key "timestamp" is resolved, and only when serverValues holds it.
            if ("timestamp" == untyped && serverValues.containsKey(untyped)) {
                // The value that timestampMap stored is returned without any conversion.
                resolved = serverValues[untyped]
            }
        }
        is Map<*, *> -> {
            if (untyped.containsKey("increment")) {
                val delta = untyped["increment"]
                if (delta is Number) {
                    // When the stored node is not a numeric leaf, the delta itself becomes the new
                    // value.
                    resolved = delta
                    val originalNode = source.s()
                    // So an increment of 5 applied to a string leaf or to a parent node gives 5.
                    if (originalNode.isLeaf() && originalNode.value is Number) {
                        val original = originalNode.value as Number
                        // A Double or Float on either side makes the sum a double. Otherwise both
                        // are added as longs, so an Int delta of 2 on a stored 40 gives the Long
                        // 42.
                        resolved = if (resolved is Double || resolved is Float || original is Double || original is Float) {
                            // A stored 1.5 and an Int delta of 2 give the Double 3.5.
                            original.toDouble() + delta.toDouble()
                        } else {
                            val originalLong = original.toLong()
                            val longResult = originalLong + delta.toLong()
                            // Fall back to a double sum when the long addition overflows
                            if ((originalLong xor longResult) and (delta.toLong() xor longResult) >= 0L) {
                                longResult
                            } else {
                                original.toDouble() + delta.toDouble()
                            }
                        }
                    }
                }
            }
        }
    }

    // An unrecognized ".sv" form, a missing "timestamp" entry in serverValues or a non-numeric
    // increment leaves the original map unchanged.
    return resolved ?: value
}

/**
 * Resolves server values in a node's priority and, for a leaf, in its value. For a parent it
 * resolves every child through ResolveVisitor, checked against the matching place in source.
 */
fun resolveNode(node: RawValue, source: v_2, serverValues: HashMap<String?, Any?>): RawValue {
    val priorityValue = node.priority().value
    // The priority is resolved against the ".priority" child of source, separately from the value.
    val resolvedPriority = resolveServerValue(
        priorityValue,
        source.g(ChildKey.fromString(".priority")),
        serverValues,
    )

    if (node.isLeaf()) {
        val resolvedValue = resolveServerValue(node.value, source, serverValues)
        // An unchanged leaf is returned as the same instance.
        return if (resolvedValue == node.value && resolvedPriority == priorityValue) {
            node
        } else {
            // A change in the value or in the priority alone builds a new node. The test uses
            // Kotlin ==, so a value that is equal but a distinct object still counts as unchanged.
            CommonUtils.parseSnapshotNode(resolvedValue, ProfileStore.withPriority(null, resolvedPriority))
        }
    }

    // An empty node has no children to visit, so it is returned before the ParentNode cast below.
    if (node.isEmpty()) {
        return node
    }

    val parent = node as ParentNode
    // The visitor receives this holder, and the result is read back from its target after the
    // traversal, so whatever the visitor stored there is what gets returned.
    val resolved = MultiDelegate(16)
    resolved.target = parent
    parent.traverse(ResolveVisitor(source, serverValues, resolved), false)

    // The priority is replaced only when resolution changed it.
    return if ((resolved.target as RawValue).priority() != resolvedPriority) {
        (resolved.target as RawValue).updatePriority(ProfileStore.withPriority(null, resolvedPriority))
    } else {
        (resolved.target as RawValue)
    }
}

/**
 * Builds a new CompoundWrite instead of changing node. Each write keeps its own path and gets its
 * resolved value.
 */
fun resolveChildren(node: CompoundWrite, source: WriteTree, childPath: ChildPath, serverValues: HashMap<String?, Any?>): CompoundWrite {
    var resolved = CompoundWrite.EMPTY
    for (child in node.writes as Iterable<Map.Entry<*, *>>) {
        // Keys are cast to ChildPath and values to RawValue, so an entry of any other type throws
        // ClassCastException.
        val path = child.key as ChildPath
        // Each write is resolved against source at childPath joined with the write's own path. An
        // empty write set yields CompoundWrite.EMPTY.
        resolved = resolved.addChild(
            path,
            resolveNode(child.value as RawValue, WriteTreeRef(source, childPath.child(path)), serverValues),
        )
    }

    return resolved
}

// ---------------------------------------------------------------------------
//  Billing and authentication results
// ---------------------------------------------------------------------------

/**
 * Checks the purchases bundle returned by the billing service for [methodName].
 */
fun checkPurchasesBundle(bundle: Bundle?, methodName: String): AlertDialogBuilder {
    // Every failure logs through zze.zzl under the tag BillingClient. It returns an
    // AlertDialogBuilder whose first argument differs per failure, carrying either
    // MALFORMED_BUNDLE or the service's own result.
    val malformedBundle = BillingResponses.MALFORMED_BUNDLE
    // Checks run in order and the first failure decides the result. Only a zero response code with
    // all three lists present and non-null yields BillingResponses.OK.
    if (bundle == null) {
        zze.zzl("BillingClient", methodName + " got null owned items list")
        return AlertDialogBuilder(54, 9, malformedBundle)
    }
    // The response code and debug message are packed into a BillingResult before the code is
    // checked, so a failed call keeps the service's message.
    val responseCode = zze.zzb(bundle, "BillingClient")
    val debugMessage = zze.zzh(bundle, "BillingClient")
    val resultBuilder = BillingResult.newBuilder()
    resultBuilder.responseCode = responseCode
    resultBuilder.debugMessage = debugMessage
    val result = resultBuilder.build()
    // A nonzero code ends the check before the lists are examined, even when they are present.
    if (responseCode != 0) {
        zze.zzl("BillingClient", methodName + " failed. Response code: " + responseCode)
        // A nonzero response code returns a result carrying that code and the bundle's debug
        // message, not MALFORMED_BUNDLE.
        return AlertDialogBuilder(23, 9, result)
    }
    // All three keys must exist. A bundle missing any one of them falls through to the
    // missing-fields result at the end.
    if (bundle.containsKey("INAPP_PURCHASE_ITEM_LIST") && bundle.containsKey("INAPP_PURCHASE_DATA_LIST")
        && bundle.containsKey("INAPP_DATA_SIGNATURE_LIST")
    ) {
        val skus = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")
        val purchases = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST")
        val signatures = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST")
        // containsKey can be true while the stored list is null, so each list is checked again.
        if (skus == null) {
            zze.zzl("BillingClient", "Bundle returned from " + methodName + " contains null SKUs list.")
            return AlertDialogBuilder(56, 9, malformedBundle)
        }
        if (purchases == null) {
            zze.zzl("BillingClient", "Bundle returned from " + methodName + " contains null purchases list.")
            return AlertDialogBuilder(57, 9, malformedBundle)
        }
        if (signatures == null) {
            zze.zzl("BillingClient", "Bundle returned from " + methodName + " contains null signatures list.")
            return AlertDialogBuilder(58, 9, malformedBundle)
        }
        // Only the presence of the lists is checked here; their lengths and contents are not
        // compared.
        return AlertDialogBuilder(1, 9, BillingResponses.OK)
    }
    zze.zzl("BillingClient", "Bundle returned from " + methodName + " doesn't contain required fields.")
    return AlertDialogBuilder(55, 9, malformedBundle)
}

/**
 * Builds a [Status] from an error message of the form `CODE: message`.
 */
fun statusFromErrorMessage(message: String?): Status {
    // TextUtils.isEmpty treats null and "" alike, so past this check message is non-null and the
    // !! below cannot throw.
    if (TextUtils.isEmpty(message)) {
        // Null or empty input gives status 17499 with no message.
        return Status(17499, null, null, null)
    }
    // Splits at the first colon only: "INVALID_EMAIL: bad : x" gives the code "INVALID_EMAIL" and
    // the message "bad : x". Without a colon the message is null.
    val parts = message!!.split(":", limit = 2).toTypedArray()
    // The trim removes every character up to and including U+0020 from both ends, control
    // characters included, so " TOKEN_EXPIRED " still matches its code.
    parts[0] = parts[0].trim { it <= ' ' }
    if (parts.size > 1) {
        parts[1] = parts[1].trim { it <= ' ' }
    }
    val list = parts.asList()
    if (list.size > 1) {
        return statusFromErrorCode(list[0], list[1])
    }
    return statusFromErrorCode(list[0], null)
}

/**
 * Matches the code string exactly and case-sensitively, so "token_expired" falls to the default
 * 17499. Several strings share one status code, for example both TIMEOUT and <<Network Error>>.
 */
fun statusFromErrorCode(code: String, message: String?): Status {
    val statusCode = when (code) {
        "USER_CANCELLED" -> 18001
        "INVALID_RECIPIENT_EMAIL" -> 17033
        "WEB_CONTEXT_ALREADY_PRESENTED" -> 17057
        "INTERNAL_SUCCESS_SIGN_OUT" -> 17091
        "INVALID_IDP_RESPONSE", "INVALID_LOGIN_CREDENTIALS", "INVALID_PENDING_TOKEN" -> 17004
        "DYNAMIC_LINK_NOT_ACTIVATED" -> 17068
        "QUOTA_EXCEEDED" -> 17052
        "WEB_NETWORK_REQUEST_FAILED" -> 17061
        "INVALID_RECAPTCHA_VERSION" -> 17206
        "RECAPTCHA_NOT_ENABLED" -> 17200
        "EXPIRED_OOB_CODE" -> 17029
        "UNAUTHORIZED_DOMAIN" -> 17038
        "INVALID_OOB_CODE" -> 17030
        "MISSING_EMAIL" -> 17034
        "INVALID_CODE" -> 17044
        "INVALID_HOSTING_LINK_DOMAIN" -> 17214
        "TOKEN_EXPIRED" -> 17021
        "INVALID_TENANT_ID" -> 17079
        "ALTERNATE_CLIENT_IDENTIFIER_REQUIRED" -> 18002
        "INVALID_SESSION_INFO" -> 17046
        "SECOND_FACTOR_EXISTS" -> 17087
        "INVALID_EMAIL", "INVALID_IDENTIFIER" -> 17008
        "ADMIN_ONLY_OPERATION" -> 17085
        "MISSING_OR_INVALID_NONCE" -> 17094
        "INVALID_CERT_HASH" -> 17064
        "NO_SUCH_PROVIDER" -> 17016
        "MFA_ENROLLMENT_NOT_FOUND" -> 17084
        "MISSING_PASSWORD" -> 17035
        "CREDENTIAL_TOO_OLD_LOGIN_AGAIN" -> 17014
        "TIMEOUT", "<<Network Error>>" -> 17020
        "INVALID_REQ_TYPE" -> 17207
        "INVALID_RECAPTCHA_ACTION" -> 17203
        "OPERATION_NOT_ALLOWED", "PASSWORD_LOGIN_DISABLED" -> 17006
        "WEB_INTERNAL_ERROR" -> 17062
        "SECOND_FACTOR_LIMIT_EXCEEDED" -> 17088
        "MISSING_MFA_ENROLLMENT_ID" -> 17082
        "USER_NOT_FOUND", "EMAIL_NOT_FOUND" -> 17011
        "CAPTCHA_CHECK_FAILED" -> 17056
        "WEAK_PASSWORD" -> 17026
        "UNSUPPORTED_FIRST_FACTOR" -> 17089
        "INVALID_SENDER" -> 17032
        "MISSING_PHONE_NUMBER" -> 17041
        "INVALID_DYNAMIC_LINK_DOMAIN" -> 17074
        "MISSING_MFA_PENDING_CREDENTIAL" -> 17081
        "UNSUPPORTED_PASSTHROUGH_OPERATION" -> 17095
        "EMAIL_EXISTS" -> 17007
        "INVALID_ID_TOKEN" -> 17017
        "WEB_STORAGE_UNSUPPORTED" -> 17065
        "MISSING_CLIENT_TYPE" -> 17204
        "MISSING_RECAPTCHA_VERSION" -> 17205
        "UNVERIFIED_EMAIL" -> 17086
        "REJECTED_CREDENTIAL" -> 17075
        "INVALID_MFA_PENDING_CREDENTIAL" -> 17083
        "INVALID_VERIFICATION_PROOF" -> 17049
        "INVALID_PROVIDER_ID" -> 17071
        "CREDENTIAL_MISMATCH" -> 17002
        "WEB_CONTEXT_CANCELED" -> 17058
        "REQUIRES_SECOND_FACTOR_AUTH" -> 17078
        "MISSING_CLIENT_IDENTIFIER" -> 17093
        "INVALID_MESSAGE_PAYLOAD" -> 17031
        "RESET_PASSWORD_EXCEED_LIMIT", "TOO_MANY_ATTEMPTS_TRY_LATER" -> 17010
        "INVALID_CUSTOM_TOKEN" -> 17000
        "INVALID_PASSWORD" -> 17009
        "INVALID_RECAPTCHA_TOKEN" -> 17202
        "SESSION_EXPIRED" -> 17051
        "MISSING_CODE" -> 17043
        "FEDERATED_USER_ID_ALREADY_LINKED" -> 17025
        "MISSING_RECAPTCHA_TOKEN" -> 17201
        "USER_DISABLED" -> 17005
        "INVALID_PHONE_NUMBER" -> 17042
        "INVALID_APP_CREDENTIAL" -> 17028
        "MISSING_CONTINUE_URI" -> 17040
        "MISSING_SESSION_INFO" -> 17045
        "EMAIL_CHANGE_NEEDS_VERIFICATION" -> 17090
        "UNSUPPORTED_TENANT_OPERATION" -> 17073
        else -> 17499
    }
    // An unmatched code keeps the code in the message, so "FOO: bar" becomes "FOO:bar". A matched
    // code keeps only the message, which may be null.
    if (statusCode == 17499) {
        if (message != null) {
            return Status(statusCode, code + ":" + message, null, null)
        }
        // With no message, the bare code becomes the message, so an unknown code always appears in
        // the Status.
        return Status(statusCode, code, null, null)
    }
    return Status(statusCode, message, null, null)
}

// ---------------------------------------------------------------------------
//  HTTP helpers
// ---------------------------------------------------------------------------

/**
 * Builds a cache entry from the caching headers of [response], or null when it must not be cached.
 */
fun parseCacheHeaders(response: NetworkResponse): CacheEntry? {
    // The clock is read once so that both expiry times are measured from the same moment.
    val now = System.currentTimeMillis()
    // A response without a header map is not cached at all.
    val headers = response.headers ?: return null

    // A missing or unparseable Date gives serverDate 0. When Cache-Control is absent, that 0 makes
    // the entry already expired.
    val dateHeader = headers["Date"] as String?
    val serverDate = if (dateHeader != null) parseDateAsEpoch(dateHeader) else 0L

    // Directives are split on commas and compared exactly after trimming, so "No-Cache" or
    // "max-age = 60" are not recognised.
    val cacheControl = headers["Cache-Control"] as String?
    var hasCacheControl = false
    var mustRevalidate = false
    var maxAge = 0L
    var staleWhileRevalidate = 0L
    if (cacheControl != null) {
        // dropLastWhile drops only empty pieces at the end, so "max-age=60," gives one directive.
        // An empty piece in the middle trims to "" and matches nothing.
        for (token in cacheControl.split(",").dropLastWhile { it.isEmpty() }) {
            val directive = token.trim { it <= ' ' }
            if (directive == "no-cache" || directive == "no-store") {
                // no-cache or no-store anywhere in the header rejects the whole response, even
                // when a max-age came first.
                return null
            }
            if (directive.startsWith("max-age=")) {
                try {
                    // Offset 8 is the length of "max-age=" and 23 is the length of
                    // "stale-while-revalidate="; change them with the prefixes. A malformed number
                    // leaves the value at 0.
                    maxAge = java.lang.Long.parseLong(directive.substring(8))
                } catch (e: Exception) {
                    // malformed value is ignored
                }
            } else if (directive.startsWith("stale-while-revalidate=")) {
                try {
                    staleWhileRevalidate = java.lang.Long.parseLong(directive.substring(23))
                } catch (e: Exception) {
                    // malformed value is ignored
                }
            } else if (directive == "must-revalidate" || directive == "proxy-revalidate") {
                // Both forms are treated alike: either one makes ttl equal softTtl below.
                mustRevalidate = true
            }
        }
        // Any Cache-Control header, even one without max-age, takes precedence over Expires.
        // maxAge then stays 0 and the entry is soft-expired at once.
        hasCacheControl = true
    }

    val expiresHeader = headers["Expires"] as String?
    val serverExpires = if (expiresHeader != null) parseDateAsEpoch(expiresHeader) else 0L
    val lastModifiedHeader = headers["Last-Modified"] as String?
    val lastModified = if (lastModifiedHeader != null) parseDateAsEpoch(lastModifiedHeader) else 0L
    // ETag and Last-Modified are copied into the entry whichever expiry rule applies.
    // Last-Modified becomes 0 when the header is absent or cannot be parsed.
    val etag = headers["ETag"] as String?

    val softExpire: Long
    val finalExpire: Long
    if (hasCacheControl) {
        // Without max-age, softTtl is now, but stale-while-revalidate still extends ttl:
        // "stale-while-revalidate=30" alone gives ttl now + 30000.
        softExpire = maxAge * 1000L + now
        // Example: "max-age=60, stale-while-revalidate=30" gives softTtl now + 60000 and ttl now +
        // 90000. must-revalidate makes ttl equal to softTtl.
        finalExpire = if (mustRevalidate) softExpire else staleWhileRevalidate * 1000L + softExpire
    } else {
        // Expires is applied as an offset from the server's Date to the local clock, so clock skew
        // does not count. Date 12:00:00 and Expires 12:05:00 give now + 300000. A missing Date, or
        // an Expires before it, gives 0, an entry already expired.
        softExpire = if (serverDate > 0L && serverExpires >= serverDate) {
            serverExpires - serverDate + now
        } else {
            0L
        }
        finalExpire = softExpire
    }

    // The entry carries the body and both header collections exactly as received.
    val entry = CacheEntry()
    entry.data = response.data
    entry.etag = etag
    entry.softTtl = softExpire
    entry.ttl = finalExpire
    entry.serverDate = serverDate
    entry.lastModified = lastModified
    entry.responseHeaders = headers
    entry.allResponseHeaders = response.allHeaders
    return entry
}

/**
 * Returns the charset of the Content-Type header, or "utf-8" when none is given.
 */
fun parseCharset(headers: Map<*, *>?): String {
    if (headers != null) {
        val contentType = headers["Content-Type"] as String?
        if (contentType != null) {
            // Only parameters after the media type are checked. The name must be exactly "charset"
            // and the value is returned as written: "text/html; charset=ISO-8859-1" gives
            // "ISO-8859-1".
            val params = contentType.split(";").dropLastWhile { it.isEmpty() }
            for (i in 1 until params.size) {
                // A parameter yields two parts only with exactly one '='. "charset=" drops its
                // empty tail, leaves one part and is skipped. The name match is case-sensitive and
                // spaces around '=' are kept, so "Charset=UTF-8" and "charset = utf-8" are both
                // ignored. A quoted value keeps its quotes.
                val pair = params[i].trim { it <= ' ' }.split("=").dropLastWhile { it.isEmpty() }
                if (pair.size == 2 && pair[0] == "charset") {
                    return pair[1]
                }
            }
        }
    }
    return "utf-8"
}

/**
 * Parses an RFC 1123 date header into epoch milliseconds, or 0 when it cannot be parsed.
 */
fun parseDateAsEpoch(dateStr: String): Long {
    return try {
        // A new SimpleDateFormat per call, since instances are not thread-safe and must not be
        // shared.
        val format: DateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
        format.timeZone = TimeZone.getTimeZone("GMT")
        // DateFormat.parse(String) stops once the pattern has matched, so text after the zone is
        // ignored instead of failing the parse.
        format.parse(dateStr).time
    } catch (e: ParseException) {
        // "0" and "-1" are common Expires values that HTTP treats as already expired, so they are
        // logged at verbose level only.
        if ("0" != dateStr && "-1" != dateStr) {
            Log.e("Volley", VolleyLog.formatMessage("Unable to parse dateStr: %s, falling back to 0", dateStr), e)
        } else {
            VolleyLog.verbose("Unable to parse dateStr: %s, falling back to 0", dateStr)
        }
        // Both log paths return 0, the same value the callers use when a header is absent.
        0L
    }
}

/**
 * Collects the query parameters of [uri], including those of nested `link` and `continueUrl` URIs.
 */
fun extractQueryParameters(uri: Uri): HashMap<String, String> {
    val params = HashMap<String, String>()
    // Any exception ends parsing, and the parameters collected before it are still returned.
    try {
        // getQueryParameterNames throws UnsupportedOperationException for a non-hierarchical URI
        // such as mailto:, and the catch below then returns an empty map.
        for (name in uri.queryParameterNames) {
            // A link or continueUrl value is parsed as a URI and its parameters are merged in
            // place of the value itself. For a repeated name, the one stored last wins.
            if (!name.equals("link", ignoreCase = true) && !name.equals("continueUrl", ignoreCase = true)) {
                // getQueryParameter returns the decoded value of the first occurrence of a
                // repeated name.
                val value = uri.getQueryParameter(name)
                if (value != null) {
                    params[name] = value
                }
                continue
            }
            // Recursion follows the links as deep as they nest. A link or continueUrl that appears
            // without a value makes Uri.parse throw NullPointerException, and the catch then ends
            // this level's loop with what was collected so far.
            params.putAll(extractQueryParameters(Uri.parse(uri.getQueryParameter(name))))
        }
    } catch (e: Exception) {
        // parameters of a malformed URI are skipped
    }
    return params
}
