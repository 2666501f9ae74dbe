// Library internals that had been merged into app.util3.AppHelper (appcompat themed-drawable loaders,
// androidx.credentials exception mapping, EdgeEffect/tooltip compat, Samsung Health file streams, Play
// services task await, kotlinx.serialization descriptors, ViewDragHelper.Callback, window-insets decor,
// protobuf Utf8 field reading). Nothing in the app calls them; kept out of the build (build/excluded.txt)
// as a record of the original file. The app helpers stay in AppHelper.kt.
package app.util3

import com.google.firebase.database.DatabaseReference
import R7.HealthDataCallback

import D8.Y_2
import D8.Z_2

import app.model.ProductSku
import app.model.ReferralType

import app.gartatra.FeedbackDialogFragment
import app.gartatra.LikeAppDialogFragment
import app.gartatra.RatingDialogFragment

import app.healthdata.read.HealthStreamTask

import app.ads2.AdReadyCallback

import app.multiplex.ComponentAdapter

import app.util4.CommonUtils

import app.paywall.PaywallActivity

import app.analytics.AnalyticsEvents

import app.prefs2.AppPreferences

import remoteconfig.RemoteConfigDefaults

import e.J_2

import q.Z0_2
import q.b1_2

import com.bumptech.glide.UserAndUiHelpers
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PromoUnlock
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.PurchaseInfo
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.samsung.android.sdk.healthdata.HealthData
import com.samsung.android.sdk.healthdata.HealthDataStore
import com.samsung.android.sdk.healthdata.IDataResolver

import androidx.credentials.exceptions.GetCredentialCustomException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.publickeycredential.GetPublicKeyCredentialDomException
import androidx.credentials.internal.FrameworkClassParsingException
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import androidx.fragment.app.FragmentActivity

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.RemoteException
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EdgeEffect

import java.io.ByteArrayInputStream
import java.io.Serializable
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.nio.charset.StandardCharsets

import kotlin.reflect.KClass

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Pairs a companion of static helpers with abstract and open instance hooks that concrete
 * subclasses supply. Drawable loading runs from loadDrawableSafely into getThemedDrawable and
 * reads one process-wide flag, appCompatDrawablesEnabled, which a NoClassDefFoundError turns off
 * for the rest of the process. Health file data flows from openHealthFileStream into
 * readFileBytes, while readHealthDataStreams turns every stored blob and input stream into a
 * HealthStreamTask that runs inline or is posted to the main thread. The other helpers map
 * credential error strings, widen arrays, choose EdgeEffect and tooltip calls by API level, await
 * Tasks in coroutines and check names before building serial descriptors.
 */
abstract class AppHelperLibraryKinds {
    companion object {
        /**
         * Process-wide switch read on every drawable load. Only loadDrawableSafely turns it off,
         * after a NoClassDefFoundError, and nothing in this file turns it back on.
         */
        @JvmField
        @Volatile
        var appCompatDrawablesEnabled: Boolean = true

        /**
         * Loads a drawable through getThemedDrawable while that path is enabled, and falls back to
         * plain Resources otherwise. Both contexts must be non-null on every fallback path.
         */
        @JvmStatic
        fun loadDrawableSafely(
            hostContext: Context?,
            resourceContext: Context?,
            resourceId: Int,
            customTheme: Resources.Theme?
        ): Drawable? {
            // The three catches cover only the themed call. They run in the order written, and an
            // exception of any other type thrown by getThemedDrawable leaves this method.
            try {
                if (appCompatDrawablesEnabled) {
                    // While the flag is on, the themed result is returned as is, even when it is
                    // null. The Resources fallback runs only after a caught failure or when the
                    // flag is off.
                    return getThemedDrawable(resourceContext, resourceId, customTheme)
                }
            } catch (err: NoClassDefFoundError) {
                // A missing class will not appear later in the same process. So the themed path is
                // switched off for good, and this call falls through to Resources.
                appCompatDrawablesEnabled = false
            } catch (err: IllegalStateException) {
                // When both contexts belong to the same package, the failure is rethrown rather
                // than masked. For another package's resources, K.e_2 is tried instead.
                if (hostContext!!.getPackageName() == resourceContext!!.getPackageName()) {
                    // Both !! operators run only on this path, so a null hostContext or
                    // resourceContext becomes a NullPointerException only after an
                    // IllegalStateException.
                    throw err
                }
                // Whatever K.e_2 returns or throws goes straight to the caller. The Resources
                // fallback below is not tried for a foreign package.
                return K.e_2.getDrawable(resourceContext, resourceId)
            } catch (_: Resources.NotFoundException) {
            }
            // Reached when the themed path is off or reported the resource as not found. A null
            // customTheme falls back to the resource context's own theme.
            val effectiveTheme = customTheme ?: resourceContext!!.getTheme()
            // A null resourceContext fails here with NullPointerException on the fallback path,
            // even when customTheme was supplied.
            val effectiveResources: Resources = resourceContext!!.getResources()
            val typedValueHolder = M.l_2.a
            // If the themed path reported not-found for a missing id, this lookup runs the same id
            // again. Resources.getDrawable then throws Resources.NotFoundException to the caller,
            // so a missing id is never turned into null.
            return effectiveResources.getDrawable(resourceId, effectiveTheme)
        }

        /**
         * Chooses the context the drawable is resolved in, then hands the lookup to I4.e_2.n.
         * loadDrawableSafely passes its resourceContext here as hostContext, so the host package
         * is never used for the lookup.
         */
        @JvmStatic
        fun getThemedDrawable(
            hostContext: Context?,
            resourceId: Int,
            customTheme: Resources.Theme?
        ): Drawable? {
            // With a null customTheme this stays the caller's context, which may itself be null
            // and is passed on unchecked.
            var candidate: Context? = hostContext
            // Only a custom theme needs the wrapper. It gets that theme and the configuration of
            // the theme's resources, so the drawable resolves against them. Without a custom
            // theme, the host context is used as is.
            if (customTheme != null) {
                val themedContext = o.d_2(hostContext)
                themedContext.b = customTheme
                themedContext.a(customTheme.getResources().getConfiguration())
                candidate = themedContext
            }
            // Exceptions from I4.e_2.n are not caught here. The NoClassDefFoundError,
            // IllegalStateException and NotFoundException handling all lives in
            // loadDrawableSafely.
            return I4.e_2.n(candidate, resourceId)
        }

        /**
         * Maps a DOM-exception type string to a GetCredentialException. Matching is exact and
         * case-sensitive on the full prefixed string. Each known error name has its own index for
         * b0.a_2, from 0 to 28.
         */
        @JvmStatic
        fun toCredentialException(type: String, message: String?): GetCredentialException {
            // The try also covers b0.a_2 and wrapCredentialException. A
            // FrameworkClassParsingException thrown by either of them also ends in the custom
            // exception, whereas a failed cast to GetCredentialException is not caught.
            try {
                // Built once, before matching, with index 26, the same index the
                // TYPE_UNKNOWN_ERROR case uses. It is passed to every wrapped result.
                val pkCredDomException = GetPublicKeyCredentialDomException(b0.a_2(26), null)
                // Every known type shares the prefix
                // "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/". A bare
                // "androidx.credentials.TYPE_ABORT_ERROR" therefore matches nothing. The full
                // abort string with message "m" returns the wrapper built from b0.a_2(0), "m" and
                // the shared exception.
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ABORT_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(0), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_CONSTRAINT_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(1), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_CLONE_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(2), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_DATA_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(3), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_ENCODING_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(4), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_HIERARCHY_REQUEST_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(5), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_IN_USE_ATTRIBUTE_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(6), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_CHARACTER_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(7), message, pkCredDomException) as GetCredentialException
                }
                // The INVALID_ variants are separate exact strings, so a type with
                // INVALID_MODIFICATION_ERROR reaches index 8 and never a neighbouring case. The
                // order of the checks does not affect which index wins.
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_MODIFICATION_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(8), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_NODE_TYPE_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(9), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_INVALID_STATE_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(10), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NAMESPACE_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(11), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NETWORK_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(12), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NO_MODIFICATION_ALLOWED_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(13), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_ALLOWED_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(14), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_FOUND_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(15), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_READABLE_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(16), message, pkCredDomException) as GetCredentialException
                }
                // Each check compares the whole string, so a match at index 17 costs eighteen
                // comparisons. A type with trailing whitespace or different case matches none of
                // them.
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_NOT_SUPPORTED_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(17), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPERATION_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(18), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_OPT_OUT_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(19), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_QUOTA_EXCEEDED_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(20), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_READ_ONLY_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(21), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SECURITY_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(22), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_SYNTAX_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(23), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TIMEOUT_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(24), message, pkCredDomException) as GetCredentialException
                }
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_TRANSACTION_INACTIVE_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(25), message, pkCredDomException) as GetCredentialException
                }
                // This case reuses index 26, the same one used to build pkCredDomException, so the
                // wrapped cause and the result share that index.
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_UNKNOWN_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(26), message, pkCredDomException) as GetCredentialException
                }
                // Index 27 is the second to last. Only WRONG_DOCUMENT_ERROR, handled below as the
                // single remaining case, takes index 28.
                if (type == "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_VERSION_ERROR") {
                    return AppUtils.wrapCredentialException(b0.a_2(27), message, pkCredDomException) as GetCredentialException
                }
                // An unmatched type throws here only to reach the catch below.
                if (type != "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/androidx.credentials.TYPE_WRONG_DOCUMENT_ERROR") {
                    // Being a FrameworkClassParsingException, it is caught just below, so no
                    // exception ever leaves this method for an unmatched type.
                    throw FrameworkClassParsingException()
                }
                // Only the exact WRONG_DOCUMENT_ERROR string reaches this return. Every other
                // string has either returned earlier or thrown at the line above.
                return AppUtils.wrapCredentialException(b0.a_2(28), message, pkCredDomException) as GetCredentialException
            } catch (_: FrameworkClassParsingException) {
                // Any type string that matches no case, including an empty one, becomes a custom
                // exception carrying the raw type and message. Unknown types therefore do not
                // throw.
                return GetCredentialCustomException(type, message)
            }
        }

        /**
         * An IntArray is widened into a new LongArray, keeping signs: [1, -2] becomes [1L, -2L]. A
         * LongArray is returned as the same instance. Null or any other type gives null.
         */
        @JvmStatic
        fun toLongArray(serializable: Serializable?): LongArray? {
            if (serializable is IntArray) {
                // The new array has the input's length, so an empty IntArray yields an empty
                // LongArray rather than null.
                val out = LongArray(serializable.size)
                for (i in serializable.indices) {
                    // Int to Long keeps the numeric value. Int.MIN_VALUE stays -2147483648 and
                    // does not wrap.
                    out[i] = serializable[i].toLong()
                }
                return out
            }
            // No copy is made for a LongArray, so writes through the result change the caller's
            // original array.
            return if (serializable is LongArray) {
                serializable
            } else {
                null
            }
        }

        /**
         * Returns the distance to callers that only read it. It uses the same API-31 split as
         * pullEdgeDistance, so both report through Z.c_2 on newer devices.
         */
        @JvmStatic
        fun getEdgeDistance(edgeEffect: EdgeEffect): Float {
            // Below API 31 no distance is read here, so 0 is returned.
            if (Build.VERSION.SDK_INT >= 31) {
                // On API 31 and up the value comes entirely from Z.c_2.b, with no range check or
                // clamping here.
                return Z.c_2.b(edgeEffect)
            }
            return 0.0f
        }

        /**
         * Opens a stream for the named file through the resolver. A RemoteException surfaces as
         * IllegalStateException with the message from AppUtils. Any other failure, including a
         * null resolver, gives null. Closing the returned stream closes the descriptor.
         */
        @JvmStatic
        fun openHealthFileStream(
            dataResolver: IDataResolver?,
            packageName: String?,
            streamName: String?
        ): ParcelFileDescriptor.AutoCloseInputStream? {
            // A null dataResolver fails at the !! with NullPointerException, which the general
            // catch turns into null.
            try {
                // The client package comes from HealthDataStore.getClientPackageName(), while
                // packageName and streamName are forwarded exactly as given, null included.
                return ParcelFileDescriptor.AutoCloseInputStream(
                    dataResolver!!.requestFileDescriptor(
                        HealthDataStore.getClientPackageName(),
                        packageName,
                        streamName
                    )
                )
            } catch (e: RemoteException) {
                // This catch must stay ahead of the catch-all below. Otherwise a RemoteException
                // would be swallowed into null instead of surfacing as IllegalStateException.
                throw IllegalStateException(AppUtils.getRemoteErrorMessage(e))
            } catch (_: Exception) {
                // Any failure other than a RemoteException gives null, so callers cannot tell a
                // null resolver from a failed request.
                return null
            }
        }

        /**
         * Reads the whole file into memory. Returns null when the file cannot be opened or any
         * read fails, so partial data is never returned.
         */
        @JvmStatic
        fun readFileBytes(
            dataResolver: IDataResolver?,
            packageName: String?,
            streamName: String?
        ): ByteArray? {
            // The stream is opened outside the try below. A RemoteException therefore still
            // reaches the caller as IllegalStateException instead of becoming null, and a null
            // stream returns early with nothing to close.
            val openHealthFileStream = openHealthFileStream(dataResolver, packageName, streamName)
                ?: return null
            return try {
                // use closes both streams on every path, including when a read throws.
                openHealthFileStream.use { input ->
                    java.io.ByteArrayOutputStream().use { byteArrayOutputStream ->
                        val buffer = ByteArray(65536) // 64 KB buffer
                        // Each read fills at most 65536 bytes. A 150000-byte file typically takes
                        // reads of 65536, 65536 and 18928 bytes and then stops on end of stream.
                        while (true) {
                            val read = input.read(buffer)
                            // End of stream gives -1. A zero-length read also ends the loop, so
                            // only bytes gathered before it are returned.
                            if (read <= 0) {
                                break
                            }
                            byteArrayOutputStream.write(buffer, 0, read)
                        }
                        // The copied array becomes the value of both use blocks, and both streams
                        // are closed after it is taken.
                        byteArrayOutputStream.toByteArray()
                    }
                }
            } catch (_: Exception) {
                // Read errors are caught here after use has closed the streams, so the caller gets
                // null rather than a truncated array.
                null
            }
        }

        /**
         * Hands each blob and each input stream of every item to its own HealthStreamTask. The
         * stream name is the UTF-8 text stored under the same key, and is null when absent. Items
         * in dataList must be non-null, and each stored name must be a ByteArray, or the cast
         * fails.
         */
        @JvmStatic
        fun readHealthDataStreams(
            healthDataCallback: HealthDataCallback,
            dataList: MutableList<HealthData?>,
            mainHandler: Handler
        ) {
            // Items are handled one at a time. All blob tasks of an item are created before its
            // input-stream tasks, and only then does the next item start. A null item throws at
            // the !! below.
            for (data in dataList) {
                // The loop iterates the blob key set directly, so the order of keys is whatever
                // that set's iterator gives.
                val iterator = data!!.getBlobKeySet().iterator()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val blobStream = data.getBlob(key)
                    // Blob keys with no bytes are skipped. Input-stream keys below are passed on
                    // even if the stream is null.
                    if (blobStream != null) {
                        // The same key holds the name bytes. A value of any other non-null type
                        // throws ClassCastException and stops the whole loop, leaving later keys
                        // and items unprocessed.
                        val byteStreamName = data.get(key) as ByteArray?
                        var streamName: String? = null
                        if (byteStreamName != null) {
                            // new String with UTF-8 replaces malformed byte sequences with the
                            // replacement character rather than throwing.
                            streamName = String(byteStreamName, StandardCharsets.UTF_8)
                        }
                        // ByteArrayInputStream reads the blob array without copying it, so each
                        // task sees the bytes getBlob returned.
                        val task: Runnable = HealthStreamTask(
                            ByteArrayInputStream(blobStream),
                            streamName,
                            healthDataCallback,
                            key
                        )
                        // On the main thread, tasks are posted, so they run after this loop
                        // returns, in key order. On any other thread, each task runs inline and
                        // blocks the caller.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            // Handler.post queues in FIFO order, so tasks from one call run in the
                            // order they were created, once the current main-thread work finishes.
                            mainHandler.post(task)
                        } else {
                            task.run()
                        }
                    }
                }
                // The input-stream keys are walked only after every blob key of the same item, so
                // for one item its blob tasks always come first.
                val streamKeyIterator = data.getInputStreamKeySet().iterator()
                while (streamKeyIterator.hasNext()) {
                    val streamKey = streamKeyIterator.next()
                    // The same cast rule as for blobs applies: a non-ByteArray value under a
                    // stream key throws ClassCastException.
                    val byteValue = data.get(streamKey) as ByteArray?
                    val byteStreamName2 = if (byteValue == null) {
                        null
                    } else {
                        String(byteValue, StandardCharsets.UTF_8)
                    }
                    // Whatever getInputStream returns is handed to the task as is. The null check
                    // applied to blobs is deliberately not repeated here.
                    val inputStream = data.getInputStream(streamKey)
                    val task2: Runnable = HealthStreamTask(
                        inputStream,
                        byteStreamName2,
                        healthDataCallback,
                        streamKey
                    )
                    // The thread check is repeated for each task but gives the same answer
                    // throughout one call, so all tasks of a call are either posted or run inline.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        mainHandler.post(task2)
                    } else {
                        task2.run()
                    }
                }
            }
        }

        /**
         * The message is formatted only on failure, so callers pay for formatting only when obj is
         * null.
         */
        @JvmStatic
        fun requireNonNull(obj: Any?, format: String, vararg args: Any?) {
            // A non-null obj returns at once, and args are never formatted.
            if (obj == null) {
                // String.format uses the default locale. requireNonNull(null, "%s missing",
                // "user") throws with the message "user missing", and a format that does not match
                // args throws IllegalFormatException instead.
                throw java.lang.NullPointerException(String.format(format, *args))
            }
        }

        /**
         * Each byte becomes two lowercase hex digits, and negative bytes print unsigned, so
         * byteArrayOf(10, -1) gives "0aff". The builder is sized exactly for that.
         */
        @JvmStatic
        fun toHexString(byteArray: ByteArray): String {
            // An empty array gives an empty string, and a 16-byte array gives exactly 32
            // characters.
            val stringBuilder = StringBuilder(byteArray.size * 2)
            for (b in byteArray) {
                // Each byte is formatted in its own call, so the cost grows linearly with the
                // input, plus one small string per byte.
                stringBuilder.append(String.format("%02x", b))
            }
            return stringBuilder.toString()
        }

        /**
         * From API 31 the result comes from Z.c_2.c. Before that, Z.b_2.a is applied and the delta
         * is reported back unchanged.
         */
        @JvmStatic
        fun pullEdgeDistance(edgeEffect: EdgeEffect, deltaDistance: Float, displacement: Float): Float {
            // On API 31 and up, Z.c_2.c decides the returned amount, which may differ from
            // deltaDistance.
            if (Build.VERSION.SDK_INT >= 31) {
                return Z.c_2.c(edgeEffect, deltaDistance, displacement)
            }
            // Below API 31 the pull is applied to the EdgeEffect with both values, and the result
            // of Z.b_2.a is ignored.
            Z.b_2.a(
                edgeEffect,
                deltaDistance,
                displacement
            )
            // For example, pullEdgeDistance(e, 0.2f, 0.5f) below API 31 returns 0.2f, as if the
            // whole delta had been taken.
            return deltaDistance
        }

        /**
         * A null handler gives null instead of a proxy. The proxy uses AppHelper's class loader,
         * so cls must be an interface visible to that loader.
         */
        @JvmStatic
        fun newProxy(cls: Class<*>, invocationHandler: InvocationHandler?): Any? {
            // A null handler returns before cls is looked at, so even a non-interface class gives
            // null here instead of an exception.
            if (invocationHandler == null) {
                return null
            }
            // The proxy implements cls alone, and every call on it is routed to
            // invocationHandler.invoke. A cls that is not an interface makes newProxyInstance
            // throw IllegalArgumentException.
            return cls.cast(
                Proxy.newProxyInstance(
                    AppHelper::class.java.getClassLoader(),
                    arrayOf<Class<*>>(cls),
                    invocationHandler
                )
            )
        }

        /**
         * Completed tasks are resolved without suspending. The exception is checked before the
         * cancelled flag, so a failed task always rethrows its own exception.
         */
        @JvmStatic
        suspend fun <T> awaitTask(task: Task<T?>, tokenSource: CancellationTokenSource?): T? {
            // For a task that is already complete, the result or exception is read at once and no
            // listener is added.
            if (task.isComplete()) {
                val exception = task.exception
                if (exception != null) {
                    throw exception
                } else if (task.isCanceled) {
                    // Throwing java.util.concurrent.CancellationException, the type
                    // kotlinx.coroutines treats as cancellation, makes a cancelled task look like
                    // a cancelled coroutine to the caller.
                    throw java.util.concurrent.CancellationException("Task $task was cancelled normally.")
                } else {
                    // T is nullable, so a successful task with a null result returns null rather
                    // than throwing.
                    return task.result
                }
            } else {
                // Only a task still running suspends. Nothing in this method resumes the
                // continuation, so resumption rests entirely on the listener added next.
                return suspendCancellableCoroutine<T?>(
                    fun(continuation: CancellableContinuation<T?>) {
                        // The listener built by a0.g_2 from this continuation is registered with
                        // executor y8.a_2.a. A task that finishes between the isComplete check and
                        // this line still triggers the listener after registration.
                        task.addOnCompleteListener(
                            y8.a_2.a,
                            a0.g_2(continuation) as OnCompleteListener<T?>
                        )
                        // The token source is cancelled only if the coroutine is cancelled while
                        // suspended. A task that was already complete never touches it.
                        if (tokenSource != null) {
                            // Cancelling the coroutine cancels the token source, so a task built
                            // with that token can stop too. Without a token source, nothing here
                            // cancels the task; only the wait is abandoned.
                            continuation.invokeOnCancellation { tokenSource.cancel() }
                        }
                    })
            }
        }

        /**
         * API 26 and up use the platform path, with view passed as is. Below that, view must be
         * non-null on every path that touches it.
         */
        @JvmStatic
        fun setTooltipText(view: View?, text: CharSequence?) {
            // From API 26, Z0_2.a receives view and text unchecked, and the static b1_2 entries
            // below are not consulted.
            if (Build.VERSION.SDK_INT >= 26) {
                Z0_2.a(view, text)
                return
            }
            // b1_2.A is static, so the check covers whichever view last set it, across all views
            // in the process.
            val helper = b1_2.A
            // Identity comparison: only an entry held for this very view is cleared.
            if (helper != null && helper.a === view) {
                b1_2.b(null)
            }
            // Null or empty text removes the tooltip. The view loses its long-click and hover
            // listeners and stops being long-clickable.
            if (TextUtils.isEmpty(text)) {
                // b1_2.B is a second static entry, separate from A. Its a() is called only when it
                // is held for this very view.
                val helper2: b1_2? = b1_2.B
                if (helper2 != null && helper2.a === view) {
                    helper2.a()
                }
                // A null view reaches this !! only after both static entries were compared, and
                // then throws NullPointerException.
                view!!.setOnLongClickListener(null)
                view.setLongClickable(false)
                view.setOnHoverListener(null)
                return
            }
            // Non-empty text reaches this line only below API 26, and a null view throws here
            // before b1_2 is built.
            b1_2(view!!, text)
        }

        /**
         * Both name checks must pass before Y_2 is built. The kind is passed through unchecked, so
         * any B8.d_2 value is accepted.
         */
        @JvmStatic
        fun newPrimitiveDescriptor(
            serialName: String,
            kind: B8.d_2
        ): Y_2 {
            // Names the message calls blank are rejected before any other check.
            if (m8.l_2.V(serialName)) {
                // This throw comes before the loop, so a blank name never reaches the clash check.
                throw IllegalArgumentException("Blank serial names are prohibited")
            }
            // The name may not clash, ignoring case, with any name derived from Z_2.a, either bare
            // or with a "kotlin." prefix. If an entry yields X, both "kotlin.x" and "X" are
            // refused.
            for (kClass in (Z_2.a as Map<*, *>).keys) {
                // A class whose b() returns null throws NullPointerException here instead of being
                // skipped, and that aborts the whole check.
                val simpleName = (kClass as KClass<*>).b()!!
                val capitalizedName = Z_2.a(simpleName)
                // The comparison ignores case, so "KOTLIN.X" and "x" are refused just like the
                // exact forms.
                if (serialName.equals("kotlin.$capitalizedName", ignoreCase = true)
                    || serialName.equals(capitalizedName, ignoreCase = true)
                ) {
                    // The message runs through m8.f_2.E. Z_2.a is applied again to the already
                    // derived name when the clashing serializer is named.
                    throw IllegalArgumentException(
                        m8.f_2.E(
                            "\n                The name of serial descriptor should uniquely identify associated serializer.\n                For serial name " +
                                serialName + " there already exist " + Z_2.a(capitalizedName) +
                                "Serializer.\n                Please refer to SerialDescriptor documentation for additional information.\n            "
                        )
                    )
                }
            }
            // Only names that passed every check get here, and each call builds a new Y_2 with the
            // given kind.
            return Y_2(serialName, kind)
        }

        /**
         * The kind is always B8.m_2.c, the same kind buildStructuredDescriptor and
         * buildKindDescriptor reject. That keeps these three builders from overlapping.
         */
        @JvmStatic
        fun buildSerialDescriptor(
            serialName: String,
            typeParameters: Array<B8.e_2>,
            builderAction: Function1<B8.a_2, Unit>
        ): B8.h_2 {
            // The same blank-name rule as for primitive descriptors applies, but the clash check
            // against Z_2.a is not repeated here.
            if (m8.l_2.V(serialName)) {
                throw IllegalArgumentException("Blank serial names are prohibited")
            } else {
                val builder = B8.a_2(serialName)
                // The action runs before the descriptor is built, because the element count is
                // read from builder.c afterwards. The kind is always B8.m_2.c.
                builderAction.invoke(builder)
                // The builder itself is passed on with its element count, and typeParameters are
                // converted through kotlin.collections.c_2.c0 before they are stored.
                return B8.h_2(
                    serialName,
                    B8.m_2.c,
                    builder.c.size,
                    kotlin.collections.c_2.c0(typeParameters),
                    builder
                )
            }
        }

        /**
         * Accepts every kind except B8.m_2.c, and the caller's builderAction fills in the
         * elements.
         */
        @JvmStatic
        fun buildStructuredDescriptor(
            serialName: String,
            kind: a.a_2,
            typeParameters: Array<B8.e_2>,
            builderAction: Function1<B8.a_2, Unit>
        ): B8.h_2 {
            // The blank check runs first, so a blank name together with kind B8.m_2.c reports the
            // blank-name error.
            if (m8.l_2.V(serialName)) {
                throw IllegalArgumentException("Blank serial names are prohibited")
            } else if (kind.equals(B8.m_2.c)) {
                throw IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
            } else {
                val builder = B8.a_2(serialName)
                // As in buildSerialDescriptor, the action must finish before builder.c.size is
                // read. Elements added later are missing from the count passed to B8.h_2.
                builderAction.invoke(builder)
                return B8.h_2(
                    serialName,
                    kind,
                    builder.c.size,
                    kotlin.collections.c_2.c0(typeParameters),
                    builder
                )
            }
        }

        /**
         * Same kind rules as buildStructuredDescriptor, but without a builder action. The
         * descriptor holds only what the B8.a_2 constructor puts in the builder.
         */
        @JvmStatic
        fun buildKindDescriptor(
            serialName: String,
            kind: a.a_2,
            typeParameters: Array<B8.e_2>
        ): B8.h_2 {
            // The blank check again comes before the kind check, giving the same error order as
            // buildStructuredDescriptor.
            if (m8.l_2.V(serialName)) {
                throw IllegalArgumentException("Blank serial names are prohibited")
            } else if (kind.equals(B8.m_2.c)) {
                throw IllegalArgumentException("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead")
            } else {
                // No builder action here, so the element count is taken from a builder nothing has
                // been added to.
                val builder = B8.a_2(serialName)
                return B8.h_2(
                    serialName,
                    kind,
                    builder.c.size,
                    kotlin.collections.c_2.c0(typeParameters),
                    builder
                )
            }
        }

    }

    /**
     * The parameter typed FragmentActivity is named dialogFragment. Both parameters are nullable,
     * so an override must accept null for either.
     */
    abstract fun shouldShowDialog(dialogFragment: FragmentActivity?, preference: ComponentAdapter?): Boolean

    /**
     * Declared with a nullable child, so overrides decide for themselves what a null child
     * returns.
     */
    abstract fun canDragView(child: View?, pointerId: Int): Boolean

    /**
     * The declaration sets no range for the returned Int. Any bounds on left or top belong to the
     * override.
     */
    abstract fun clampViewPositionHorizontal(child: View?, left: Int): Int
    abstract fun clampViewPositionVertical(child: View?, top: Int): Int
    /**
     * Abstract with no return value, so each concrete subclass must supply a body even if that
     * body is empty.
     */
    abstract fun onViewPositionChanged(changedView: View?, left: Int, top: Int)
    /**
     * Velocities are passed as Float, and their sign and range are set only by the caller and the
     * override.
     */
    abstract fun onViewReleased(releasedChild: View?, xvel: Float, yvel: Float)

    /**
     * Open hooks default to doing nothing or returning 0, so a subclass overrides only the ones it
     * needs.
     */
    open fun onViewCaptured(capturedChild: View?, activePointerId: Int) {
    }

    /**
     * The default ignores start and end, so a subclass that does not override it gets no notice of
     * the change.
     */
    open fun onDragRangeChanged(start: Int, end: Int) {
    }

    /**
     * Empty by default, like onViewCaptured and onDragRangeChanged.
     */
    open fun onDragEnded() {
    }

    /**
     * Takes a plain Int. No state values are defined here, so the accepted values are fixed by
     * each override.
     */
    abstract fun setDragState(state: Int)
    abstract fun isReady(): Boolean
    /**
     * The context is nullable in the declaration, so an override must cope with being given null.
     */
    abstract fun initializeSdk(context: Context?)
    /**
     * Every reference parameter is nullable, so overrides must check viewGroup, marginLayoutParams
     * and the callback before using them.
     */
    abstract fun layoutChild(
        fragmentActivity: FragmentActivity?,
        enabled: Boolean,
        placement: Int,
        viewGroup: ViewGroup?,
        position: Int,
        marginLayoutParams: ViewGroup.MarginLayoutParams?,
        interstitialAdReadyCallback: AdReadyCallback?
    )

    /**
     * The default leaves the window untouched, and a null window is accepted without error.
     */
    open fun applyWindowStyle(window: Window?) {
    }

    /**
     * Subclasses that do not override it report state 0.
     */
    open fun getDefaultState(): Int {
        return 0
    }

    /**
     * Returns 0 for every view, null included, unless overridden.
     */
    open fun getChildOffset(view: View?): Int {
        return 0
    }

    /**
     * Two J_2 values, the window and its decor view are passed together with two flags. All
     * references are nullable, so overrides must check them.
     */
    abstract fun applyWindowDecor(
        first: J_2?,
        second: J_2?,
        window: Window?,
        decorView: View?,
        isLight: Boolean,
        isFullscreen: Boolean
    )

    /**
     * Offset and length are passed as plain Ints with no bounds check here, so an override must
     * keep them inside fieldData itself.
     */
    abstract fun readField(
        encodingFormat: String?,
        fieldData: ByteArray?,
        offset: Int,
        length: Int
    ): Int

    @Throws(InvalidProtocolBufferException::class)
    abstract fun parseMessage(fieldType: Int, fieldData: ByteArray?, offset: Int): String?
}

