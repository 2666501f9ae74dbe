/*
 * Holds a set of independent static helpers in the companion of an abstract class whose subclasses
 * supply the two abstract members at the end. The helpers check arguments, clear one database,
 * three stores and a preferences file, and find a system emoji font provider to build an emoji
 * config. Others pick a serializer for a value, build a 304 response from a cache entry, read a
 * stream through pooled buffers, interleave two strings, load a GlideModule by reflection, map
 * account records, and copy shared-preference values into a Bundle. No state is shared among them.
 * The only calls between them are d to c, t to x, and z to y.
 */
package com.google.common.util.concurrent

import serialization.SerialModule
import serialization.SerializerErrors
import encoding.SerialContext
import events.RawListener
import events.RawValue
import adsruntime.AppConfig
import adsconfig.AppSettings
import accounts.AccountInfo
import accounts.EmailAccount
import accounts.TotpAccount
import com.google.firebase.auth.FirebaseUser
import session.SignedIn
import fonts.FontRequest
import resolvers.LegacyResolver
import compat.ParcelableCompat
import app.analytics.AnalyticsHelper
import app.dispatch3.AdLogger
import adsutil.LogTags
import handlers.Descriptor
import handlers.SourceDescriptor
import app.intake.listeners.DelayedTask
import app.intake.listeners.IntakeCallback
import app.reminder.AnalyticsLogger
import results.ResultItem
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry
import com.bumptech.glide.UserAndUiHelpers
import com.bumptech.glide.module.GlideModule
import com.bumptech.glide.versionName
import com.google.android.gms.common.internal.O_2
import com.google.android.gms.internal.ads.zzbdc
import com.google.android.gms.internal.ads.zzfrv
import com.google.android.gms.internal.ads.zzfrw
import com.google.android.gms.internal.ads.zzfrx
import com.google.android.gms.internal.ads.zzfup
import com.google.android.gms.internal.ads.zzfvt
import com.google.android.gms.internal.firebase_auth_api.zzahq
import com.google.android.gms.internal.firebase_auth_api.zzair
import com.google.firebase.auth.FirebaseAuth
import com.android.volley.toolbox.ByteArrayPool
import com.android.volley.toolbox.PoolingByteArrayOutputStream
import androidx.fragment.app.FragmentActivity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.InvocationTargetException
import java.util.Timer
import java.util.TreeSet
import lifecycle.ActivityResult
import org.joda.time.DateTime
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import reminder2.ReminderWindow
import com.google.firebase.database.DatabaseReference
import dates.DateKeys
import util.ValueUtils
import serializers.ModuleImpl
import serializers.Serializer
import emoji.ConfigHolder
import emoji.EmojiConfig
import emoji.PostApi28Resolver
import network.CacheEntry
import network.HeaderPair
import network.NetworkRequest
import network.NetworkResponse
import network.VolleyLog

/**
 * Members of v_2 copied from libraries (ads, auth, serialization, emoji, Glide, Volley, fonts and
 * others). Nothing in the app calls them; they stay here, out of the build.
 */
abstract class v_2LibraryKinds {
    companion object {
        @JvmStatic
        fun B(context: Context?) {
            // The database is deleted only when the flag value is true and a context was passed,
            // and the value must be a Boolean or the cast throws.
            if (AppSettings.config.flags.zzb(zzbdc.zzgq) as Boolean && context != null) {
                context.deleteDatabase("OfflineUpload.db")
            }

            // The three stores are fetched for the context and cleared in this order. An
            // IOException from any of them skips the remaining calls in this block and is logged
            // under its own tag, but the preferences clear below still runs.
            try {
                val primaryStore: zzfrv = zzfrv.zzj(context)
                val secondaryStore: zzfrw = zzfrw.zzi(context)
                val tertiaryStore: zzfrx = zzfrx.zza(context)
                primaryStore.zzk()
                primaryStore.zzl()
                secondaryStore.zzj()
                tertiaryStore.zzb(null)
            } catch (e: IOException) {
                AppConfig.errors.logger.zzw(
                    e,
                    "clearStorageOnIdlessMode"
                )
            }

            // commit() reports a failed write by returning false rather than throwing. That false
            // result is turned into an IOException, so it reaches the same logger under a separate
            // tag.
            try {
                val committed: Boolean =
                    context!!.getSharedPreferences("query_info_shared_prefs", 0).edit()
                        .clear().commit()

                if (!committed) {
                    throw IOException("Failed to remove query_info_shared_prefs")
                }
            } catch (e: IOException) {
                AppConfig.errors.logger.zzw(
                    e,
                    "clearStorageOnIdlessMode_scar"
                )
            }
        }

        /**
         * Throws IllegalArgumentException with str as its message when z is false, and does
         * nothing when z is true.
         */
        @JvmStatic
        fun a(str: String?, z: Boolean) {
            if (!z) {
                throw IllegalArgumentException(str)
            }
        }

        /**
         * Only negative values are rejected, so zero passes.
         */
        @JvmStatic
        fun b(i: Int) {
            if (i < 0) {
                throw IllegalArgumentException()
            }
        }

        /**
         * Throws NullPointerException carrying str as the message when obj is null. Any non-null
         * object passes.
         */
        @JvmStatic
        fun c(obj: Any?, str: String?) {
            if (obj == null) {
                throw NullPointerException(str)
            }
        }

        /**
         * Returns null whenever no system provider, no package or no font request can be found. A
         * non-null result always wraps a ConfigHolder built from this context and the request.
         */
        @JvmStatic
        fun d(context: Context): EmojiConfig? {
            // API 28 and above get PostApi28Resolver and older releases get LegacyResolver. Both
            // are given the same Q constant, and only the resolver type follows the running SDK.
            val resolver: LegacyResolver = if (Build.VERSION.SDK_INT >= 28) {
                PostApi28Resolver(
                    Build.VERSION_CODES.Q
                )
            } else {
                LegacyResolver(
                    Build.VERSION_CODES.Q
                )
            }

            val packageManager: PackageManager =
                context.packageManager
            // Throws a NullPointerException with this message if the context has no package
            // manager, before any query is made.
            c(
                packageManager,
                "Package manager required to locate emoji font provider"
            )

            // Only a provider that belongs to a system app is accepted
            var providerInfo: ProviderInfo? = null
            // Providers are checked in the order the query returns them. Entries without
            // providerInfo are skipped, and the first one whose applicationInfo has bit 1
            // (FLAG_SYSTEM) set is taken, even if later matches exist.
            for (resolveInfo in packageManager.queryIntentContentProviders(
                Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0
            )) {
                val info: ProviderInfo = resolveInfo.providerInfo ?: continue
                val applicationInfo: ApplicationInfo? = info.applicationInfo
                if (applicationInfo != null && (applicationInfo.flags and 1) == 1) {
                    providerInfo = info
                    break
                }
            }

            var fontRequest: FontRequest? = null

            if (providerInfo != null) {
                try {
                    val str: String = providerInfo.authority
                    val str2: String = providerInfo.packageName
                    // Every signature of the provider's package is turned into bytes. All of them
                    // go into one inner list, so the request carries a single certificate set,
                    // wrapped by singletonList.
                    val signatures: Array<Signature?> =
                        resolver.getSignatures(packageManager, str2)
                    val arrayList: java.util.ArrayList<ByteArray?> =
                        java.util.ArrayList<ByteArray?>()
                    for (signature: Signature? in signatures) {
                        arrayList.add(signature!!.toByteArray())
                    }
                    fontRequest = FontRequest(
                        str,
                        str2,
                        "emojicompat-emoji-font",
                        java.util.Collections.singletonList<java.util.ArrayList<ByteArray?>?>(
                            arrayList
                        )
                    )
                } catch (e: PackageManager.NameNotFoundException) {
                    Log.wtf(
                        "emoji2.text.DefaultEmojiConfig",
                        e
                    )
                    fontRequest = null
                }
            }

            var config: EmojiConfig? = null
            if (fontRequest != null) {
                config = EmojiConfig(
                    ConfigHolder(
                        context,
                        fontRequest
                    )
                )
            }
            return config
        }

        /**
         * Looks up a serializer in three steps. It first checks the module's map keyed by the
         * value's runtime class, then the contextual map for the module's kClass. Last, it tries
         * the polymorphic factory, which is called with the value. The last two steps run only
         * when the value is an instance of kClass. The module must be a ModuleImpl or the cast
         * throws.
         */
        @JvmStatic
        fun e(module: SerialModule, serialContext: SerialContext, value: Any): Serializer {
            val moduleImpl = module as ModuleImpl
            var serializer: Serializer? = moduleImpl.serializersByClass[value::class] as Serializer?
            val kClass = moduleImpl.kClass

            if (serializer == null) {
                val serializersModule = serialContext.serializersModule()

                if (kClass.isInstance(value)) {
                    serializer = ((serializersModule.contextual as Map<*, *>)[kClass] as Map<*, *>?)
                        ?.get(value::class) as Serializer?

                    if (serializer == null) {
                        val factory = (serializersModule.polymorphic as Map<*, *>)[kClass]
                        @Suppress("UNCHECKED_CAST")
                        serializer = if (factory is Function1<*, *>) {
                            (factory as Function1<Any, Serializer?>).invoke(value)
                        } else {
                            null
                        }
                    }
                }
            }

            // When every step fails, throwNotFound reports the value's simple class name, or its
            // full class description for anonymous classes, together with kClass.
            return serializer ?: run {
                SerializerErrors.throwNotFound(
                    value::class.simpleName ?: value::class.toString(),
                    kClass
                )
            }
        }

        /**
         * Builds a new Descriptor from the source's value and time only.
         */
        @JvmStatic
        fun f(source: SourceDescriptor): Descriptor {
            return Descriptor(source.value, source.time)
        }

        /**
         * Builds a 304 response for the request from its cache entry, adding the cached
         * headers whose names are not already among [headers].
         */
        @JvmStatic
        fun h(
            request: NetworkRequest,
            headers: List<HeaderPair>
        ): NetworkResponse {
            // With no cache entry, the 304 response has no body and only the headers given.
            val cacheEntry: CacheEntry? = request.cacheEntry
            if (cacheEntry == null) {
                return NetworkResponse(
                    304,
                    null,
                    true,
                    headers
                )
            }

            // The names are compared without regard to case. For example, a network "ETag" hides a
            // cached "etag", so the header from the network wins.
            val existingNames = TreeSet(String.CASE_INSENSITIVE_ORDER)
            if (headers.isNotEmpty()) {
                for (header in headers) {
                    existingNames.add(header.name)
                }
            }

            // The caller's list is copied, never modified. The network headers come first and
            // cached headers are appended after them.
            val combinedHeaders = ArrayList(headers)

            val cachedHeaders = cacheEntry.allHeaders
            // allHeaders is used whenever it is non-null. The responseHeaders map is read only
            // when allHeaders is null, so a non-null but empty allHeaders adds nothing at all.
            if (cachedHeaders != null) {
                if (cachedHeaders.isNotEmpty()) {
                    for (header in cacheEntry.allHeaders) {
                        if (!existingNames.contains(header.name)) {
                            combinedHeaders.add(header)
                        }
                    }
                }
            } else if (cacheEntry.responseHeaders.isNotEmpty()) {
                for (responseHeaderEntry in cacheEntry.responseHeaders.entries) {
                    if (!existingNames.contains(responseHeaderEntry.key)) {
                        combinedHeaders.add(
                            HeaderPair(
                                responseHeaderEntry.key,
                                responseHeaderEntry.value
                            )
                        )
                    }
                }
            }

            // The body of the 304 response is the cached data, paired with the merged header list.
            return NetworkResponse(
                304,
                cacheEntry.data,
                true,
                combinedHeaders
            )
        }

        /**
         * Reads the whole stream into a PoolingByteArrayOutputStream sized from contentSize. Bytes
         * are copied through a 1024-byte buffer borrowed from the same pool, and a fresh byte
         * array is returned.
         */
        @Throws(IOException::class)
        @JvmStatic
        fun k(
            aInputStream: InputStream,
            contentSize: Int,
            byteArrayPool: ByteArrayPool
        ): ByteArray {
            val outputStream = PoolingByteArrayOutputStream(byteArrayPool, contentSize)
            var smallBuffer: ByteArray? = null
            try {
                smallBuffer = byteArrayPool.getBuf(1024)
                var count: Int
                // read returns -1 at end of stream. Each pass writes only the count bytes actually
                // read, which can be fewer than 1024.
                while (aInputStream.read(smallBuffer).also { count = it } != -1) {
                    outputStream.write(smallBuffer, 0, count)
                }
                return outputStream.toByteArray()
            } finally {
                try {
                    aInputStream.close()
                } catch (ioe: IOException) {
                    VolleyLog.d("Error occurred when closing InputStream")
                }
                byteArrayPool.returnBuf(smallBuffer)
                outputStream.close()
            }
        }

        /**
         * Interleaves two strings, starting with str1. str1 must be as long as str2 or one
         * character longer. For example, "ace" and "bd" give "abcde", while "ab" and "xyz" (diff
         * -1) throw.
         */
        @JvmStatic
        fun l(str1: String, str2: String): String {
            val diff = str1.length - str2.length
            if (diff !in 0..1) {
                throw IllegalArgumentException("Invalid input received")
            }
            val result = StringBuilder(str1.length + str2.length)
            for (i in str1.indices) {
                result.append(str1[i])
                if (str2.length > i) {
                    result.append(str2[i])
                }
            }

            return result.toString()
        }

        @JvmStatic
        fun t(s: String): GlideModule {
            // A class that cannot be found becomes an IllegalArgumentException that keeps the
            // cause.
            val moduleClass = try {
                Class.forName(s)
            } catch (e: ClassNotFoundException) {
                throw IllegalArgumentException("Unable to find GlideModule implementation", e)
            }

            var module: Any? = null
            // The class needs an accessible no-argument constructor. Each of the four reflective
            // failures is passed to x, which always throws, so control never continues past a
            // failed construction.
            try {
                module =
                    moduleClass.getDeclaredConstructor()
                        .newInstance()
            } catch (e: InstantiationException) {
                x(
                    moduleClass,
                    e
                )
            } catch (e: IllegalAccessException) {
                x(
                    moduleClass,
                    e
                )
            } catch (e: NoSuchMethodException) {
                x(
                    moduleClass,
                    e
                )
            } catch (e: InvocationTargetException) {
                x(
                    moduleClass,
                    e
                )
            }

            // Only a GlideModule is returned; any other instance is rejected.
            if (module !is GlideModule) {
                throw RuntimeException("Expected instanceof GlideModule, but found: $module")
            }
            return module
        }

        /**
         * Its return type is Nothing because it always throws a RuntimeException that names the
         * class and wraps the reflective error.
         */
        @JvmStatic
        fun x(
            moduleClass: Class<*>?,
            e: ReflectiveOperationException?
        ): Nothing {
            throw RuntimeException(
                "Unable to instantiate GlideModule implementation for "
                        + moduleClass, e
            )
        }

        /**
         * Passes the resource id 2131952215 only when both the title and the body are non-empty.
         * Otherwise it passes -1, and the other fixed argument is always -1.
         */
        @JvmStatic
        fun v(
            context: Context,
            item: ResultItem,
            view: TextView
        ) {
            val isTitleEmpty: Boolean = TextUtils.isEmpty(item.titleText)
            val isBodyEmpty: Boolean = TextUtils.isEmpty(item.bodyText)
            val sourceResId =
                if (!isTitleEmpty && !isBodyEmpty) 2131952215 else -1
            AnalyticsHelper.setTermsLinks(
                context,
                item,
                -1,
                sourceResId,
                view
            )
        }

        /**
         * True only for null or "". A string of spaces such as " " is not empty here.
         */
        @JvmStatic
        fun w(s: String?): Boolean {
            return s == null || s.isEmpty()
        }

        /**
         * A non-empty identifier produces an EmailAccount, and the identifier wins when both are
         * present. Failing that, a non-null zzb() produces a TotpAccount, and otherwise the result
         * is null. The two constructors take the id, name and timestamp in different orders.
         */
        @JvmStatic
        fun y(info: zzahq?): AccountInfo? {
            if (info != null) {
                if (!TextUtils.isEmpty(info.zze())) {
                    val infoId = info.zzd()
                    val infoName = info.zzc()
                    val timestamp = info.zza()
                    val identifier = info.zze()
                    O_2.f(identifier)
                    return EmailAccount(timestamp, infoId, infoName, identifier)
                }
                if (info.zzb() != null) {
                    val infoId = info.zzd()
                    val infoName = info.zzc()
                    val timestamp = info.zza()
                    val totpInfo: zzair? = info.zzb()
                    O_2.j(totpInfo, "totpInfo cannot be null.")
                    return TotpAccount(infoId, infoName, timestamp, totpInfo)
                }
            }
            return null
        }

        /**
         * Maps each record through y and drops the ones that give null. Null or empty input
         * returns a new empty list, so the result is never null and can be modified.
         */
        @JvmStatic
        fun z(list: List<zzahq?>?): ArrayList<AccountInfo> {
            if (list != null && list.isNotEmpty()) {
                val result = ArrayList<AccountInfo>()
                for (info in list) {
                    val accountInfo = y(info)
                    if (accountInfo != null) {
                        result.add(accountInfo)
                    }
                }
                return result
            }
            return ArrayList()
        }

        /**
         * Reads a JSON array of objects with "bk", "sk" and "type". For each entry, a
         * shared-preference value is copied into the bundle under the bk name, but only if its
         * stored type matches the declared one.
         */
        @JvmStatic
        fun A(context: Context?, jsonString: String?): Bundle {
            val bundle = Bundle()

            // A null or empty string, or one that fails to parse, leads to the shared Bundle.EMPTY
            // constant rather than a new bundle. A parse failure is also logged.
            val jsonArray: JSONArray? = if (TextUtils.isEmpty(jsonString)) {
                null
            } else {
                try {
                    JSONArray(jsonString)
                } catch (e: JSONException) {
                    @Suppress("UNUSED_VARIABLE")
                    val level = LogTags.level
                    AdLogger.error(
                        "JSON parsing error",
                        e
                    )

                    null
                }
            }

            if (jsonArray == null) {
                return Bundle.EMPTY
            }

            for (i in 0 until jsonArray.length()) {
                val jObject: JSONObject = jsonArray.optJSONObject(i)

                val bundleKey = jObject.optString("bk")
                val sharedPrefKey = jObject.optString("sk")
                // A missing type reads as -1, which maps to no destination, so the entry is
                // skipped.
                val sharedPrefType = jObject.optInt("type", -1)

                // Entries with an empty or missing bk or sk are skipped.
                if (!TextUtils.isEmpty(bundleKey) && !TextUtils.isEmpty(sharedPrefKey)) {
                    // 1 = string, 2 = number, 3 = boolean, 0 = unsupported type
                    var sharedPrefDest = 0
                    // The declared type is shifted up by one. For example, type 1 becomes
                    // destination 2, the numeric case, and any type outside 0 to 2 stays 0.
                    if (sharedPrefType == 0) {
                        sharedPrefDest = 1
                    } else if (sharedPrefType == 1) {
                        sharedPrefDest = 2
                    } else if (sharedPrefType == 2) {
                        sharedPrefDest = 3
                    }

                    if (sharedPrefDest != 0) {
                        // "file/key" or just "key" for the default preferences
                        @Suppress("UNCHECKED_CAST")
                        val info =
                            zzfvt.zzb(zzfup.zzc('/')).zzf(sharedPrefKey) as List<String>
                        var value: Any? = null

                        // One part reads the default preferences and two parts name a file and a
                        // key. An empty result, or more than two parts such as "a/b/c", leaves the
                        // value null and skips the entry.
                        if (info.size <= 2 && info.isNotEmpty()) {
                            val sharedPref: SharedPreferences

                            val prefKey: String
                            if (info.size == 1) {
                                sharedPref =
                                    PreferenceManager.getDefaultSharedPreferences(context)

                                prefKey = info[0]
                            } else {
                                sharedPref = context!!.getSharedPreferences(
                                    info[0],
                                    Context.MODE_PRIVATE
                                )

                                prefKey = info[1]
                            }

                            // The value is read from the getAll() map, so a missing key gives null
                            // and a stored value of another type never throws here.
                            value = sharedPref.all.get(prefKey)
                        }

                        if (value != null) {
                            // The destination is shifted back to 0 for string, 1 for number and
                            // otherwise boolean. A stored value whose class does not match is
                            // dropped without notice; for example, type 0 with a stored Int puts
                            // nothing. Numbers are copied only as Int, Long or Float.
                            when (sharedPrefDest - 1) {
                                0 -> if (value is String) {
                                    bundle.putString(
                                        bundleKey,
                                        value
                                    )
                                }

                                1 -> when (value) {
                                    is Int -> {
                                        bundle.putInt(
                                            bundleKey,
                                            value
                                        )
                                    }

                                    is Long -> {
                                        bundle.putLong(
                                            bundleKey,
                                            value
                                        )
                                    }

                                    is Float -> {
                                        bundle.putFloat(
                                            bundleKey,
                                            value
                                        )
                                    }
                                }

                                else -> if (value is Boolean) {
                                    bundle.putBoolean(
                                        bundleKey,
                                        value
                                    )
                                }
                            }
                        }
                    }
                }
            }

            return bundle
        }
    }

    /**
     * Subclasses provide both abstract members, and none of the companion helpers calls them.
     */
    abstract fun g(listener: RawListener): v_2
    abstract fun s(): RawValue
}
