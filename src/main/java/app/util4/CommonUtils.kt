/*
 * Holds stateless helpers that push user properties to Firebase Analytics, build share and
 * clipboard content, adjust how the window lays out under the system bars, and assemble Realtime
 * Database paths and dynamic links for the signed-in user. Every analytics helper except
 * logDurationBucket sends its value through truncateAndLowercase, so those values arrive trimmed,
 * lowercased and length-capped. The database helpers build each path from the current user's
 * reference, and buildPathMap turns those paths into keys relative to a root the caller supplies.
 * Nothing is cached between calls, and each method fetches the Firebase singletons again.
 */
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
import app.analytics.AnalyticsEvents
import app.analytics.AnalyticsHelper
import com.google.firebase.database.DatabaseReference
import app.model.TemperatureRange
import units.UnitConverter
import app.window.WindowCompatHelper
import app.work.impl.RetryStrategy

object CommonUtils {
    @JvmStatic
    fun sanitizeParamValue(obj: Any?): String? {
        // Converts any value with toString before trimming, so a Boolean arrives as "true" or
        // "false".
        return truncateAndLowercase(obj.toString())
    }

    @JvmStatic
    fun logBooleanAnalyticsProperty(context: Context?, booleanValue: Boolean) {
        val key = AnalyticsEvents.booleanProperty
        // RetryStrategy gets the raw Boolean under the same key, while analytics gets its
        // sanitized text. The context must be non-null because of the !! below.
        RetryStrategy.setBooleanProperty(key, booleanValue)
        val analytics = FirebaseAnalytics.getInstance(context!!)
        analytics.setUserProperty(key, sanitizeParamValue(booleanValue))
    }

    @JvmStatic
    fun logTimestampProperty(timestamp: Long, context: Context) {
        val timestampName: String = AnalyticsEvents.timestampName
        val analytics = FirebaseAnalytics.getInstance(context)
        // The timestamp goes through UnitConverter.toMilliliters before it becomes text, so the
        // stored property is that converted value and not the raw Long.
        analytics.setUserProperty(
            timestampName,
            sanitizeParamValue(UnitConverter.toMilliliters(timestamp))
        )
    }

    @JvmStatic
    fun logEnumProperty(context: Context?, value: Int) {
        val enumName: String = AnalyticsEvents.enumName
        val analytics = FirebaseAnalytics.getInstance(context!!)
        // The page name that AnalyticsHelper returns for value, called with a null second
        // argument, is trimmed and lowercased. If that name is empty, the property is set to null.
        analytics.setUserProperty(
            enumName,
            truncateAndLowercase(
                AnalyticsHelper.pageName(
                    value,
                    null as String?
                )
            )
        )
    }

    @JvmStatic
    fun truncateAndLowercase(str: String?): String? {
        var str = str
        // Null and empty input both yield null.
        if (TextUtils.isEmpty(str)) {
            return null
        }
        if (str!!.length < 1) return null
        // Strings longer than 36 characters keep only their first 35, so a 40-character value
        // becomes 35 characters, while one of exactly 36 passes untouched.
        if (str!!.length > 36) {
            str = str!!.substring(0, 35)
        }
        // Trimming runs after the cut, so whitespace at the end of the first 35 characters is
        // removed too. trim drops every character at or below a space, and lowercasing follows the
        // device locale.
        return str!!.trim { it <= ' ' }.lowercase(Locale.getDefault())
    }

    @JvmStatic
    fun logBooleanPreference(context: Context?, booleanValue: Boolean) {
        val key = AnalyticsEvents.booleanPreferenceName
        // Works like logBooleanAnalyticsProperty but under the preference key: RetryStrategy
        // receives the Boolean and analytics receives its sanitized text.
        RetryStrategy.setBooleanProperty(key, booleanValue)
        val analytics = FirebaseAnalytics.getInstance(context!!)
        analytics.setUserProperty(key, sanitizeParamValue(booleanValue))
    }

    @JvmStatic
    fun logLaunchType(context: Context?, launchType: TemperatureRange) {
        val analytics = FirebaseAnalytics.getInstance(context!!)
        analytics.setUserProperty(
            AnalyticsEvents.launchTypeName,
            truncateAndLowercase(
                when (launchType.ordinal) {
                    0 -> "hot"
                    1 -> "warm"
                    2 -> "normal"
                    3 -> "cold"
                    else -> null
                }
            )
        )
    }

    @JvmStatic
    fun logDurationBucket(context: Context?, durationMs: Int) {
        // A non-positive duration logs nothing and leaves any earlier bucket in place.
        if (durationMs <= 0) {
            return
        }
        // Rounds to whole seconds, with halves rounding up, before bucketing. For example, 20,499
        // ms rounds to 20 and lands in "0-20", while 20,500 ms rounds to 21 and lands in "20-40".
        val sec = Math.round(durationMs / 1000.0f)
        var bucket: String
        // Each upper bound is inclusive, so exactly 60 s reports "40-60". The buckets widen past
        // 120 s, and everything above 200 s shares "200+".
        if (sec <= 20) bucket = "0-20"
        else if (sec <= 40) bucket = "20-40"
        else if (sec <= 60) bucket = "40-60"
        else if (sec <= 80) bucket = "60-80"
        else if (sec <= 100) bucket = "80-100"
        else if (sec <= 120) bucket = "100-120"
        else if (sec <= 150) bucket = "120-150"
        else if (sec <= 200) bucket = "150-200"
        else bucket = "200+"
        val analytics = FirebaseAnalytics.getInstance(context!!)
        // The label is set as it stands, without truncateAndLowercase, and it needs no such step
        // because each label is short and has no letters.
        analytics.setUserProperty(AnalyticsEvents.durationBucket, bucket)
    }

    @JvmStatic
    fun copyUriToClipboard(context: Context?, uri: Uri?): Boolean {
        if (context == null || uri == null) {
            return false
        }
        // Looks up the clipboard service by its literal name. If the service is null, the method
        // returns false without copying anything.
        val clipboardManager =
            context.getSystemService("clipboard") as ClipboardManager? ?: return false
        // The clip's label is the share action string and its text is the URI's string form.
        // Returning true means only that the clip was handed to the clipboard.
        clipboardManager.setPrimaryClip(
            ClipData.newPlainText(
                context.getString(R.string.actions_share),
                uri.toString()
            )
        )
        return true
    }

    @JvmStatic
    fun createShareIntent(context: Context, challenge: Challenge): Intent {
        val intent = Intent("android.intent.action.SEND")
        intent.type = "text/plain"
        intent.putExtra(
            "android.intent.extra.SUBJECT",
            context.getString(R.string.actions_share)
        )
        // The invitation text is formatted with the challenge's name and its dynamic link. When
        // there is no link, an empty string fills that slot so formatting still succeeds.
        intent.putExtra(
            "android.intent.extra.TEXT", context.getString(
                R.string.challenges_detail_invitation_text,
                Challenge.getNameSafely(challenge),
                Challenge.getDynamicLinkOrNull(challenge)?.toString() ?: ""
            )
        )
        // Returns a chooser that wraps the send intent. Nothing is launched here, so the caller
        // must start it.
        return Intent.createChooser(intent, context.getString(R.string.actions_share))
    }

    @JvmStatic
    fun setImmersiveUi(window: Window) {
        val i: Int = Build.VERSION.SDK_INT
        // Checks from the newest API level down, so API 35 and later take only the first branch,
        // and API 30 to 34 take the second.
        if (i >= 35) {
            WindowCompatHelper.applyForApi35(window)
        } else if (i >= 30) {
            WindowCompatHelper.applyForApi30(window)
        } else {
            // Lay out behind the status and navigation bars
            val decorView = window.decorView
            // ORs the flags into the existing visibility so that any flags already set stay on.
            decorView.systemUiVisibility =
                decorView.systemUiVisibility or 1792
        }
    }

    @JvmStatic
    fun getCpsReference(): DatabaseReference {
        // Every cps path hangs off the node that UserAndUiHelpers.userRef gives for the current
        // user. The user is read on each call, so a change of signed-in user changes where later
        // calls point.
        return com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser())
            .child("cps")
    }

    @JvmStatic
    fun getCpsReferenceById(drinkId: String?): DatabaseReference {
        return getCpsReference().child(drinkId)
    }

    @JvmStatic
    fun buildPathMap(masterRef: DatabaseReference, entry: DrinkEntry): HashMap<String, Any> {
        val hashMap = HashMap<String, Any>()
        // Each key is made relative to masterRef by cutting its string form plus one slash from
        // the front of the child's string. If masterRef renders as M and the child as
        // M/users/u1/cps/d7, the key is users/u1/cps/d7, so every reference here must sit under
        // masterRef.
        hashMap[getCpsReferenceById(entry.getId()).toString().substring(masterRef.toString().length + 1)] =
            entry
        // The second entry stores only the drink id under the user's prf/rmdr/cup path, so both
        // writes can go into one multi-path updateChildren call on masterRef.
        hashMap[com.bumptech.glide.UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser())
            .child("prf")
            .child("rmdr")
            .child("cup")
            .toString().substring(masterRef.toString().length + 1)] = entry.getId()
        return hashMap
    }

    /**
     * Returns the Task from buildShortDynamicLink unchanged and never waits on it. The caller must
     * attach listeners to get the resulting short link or the failure.
     */
    @JvmStatic
    fun buildTeamUpLink(context: Context): Task<*> {
        // The long team-up link carries the user id; the short link service makes the short
        // link from it (suffix SHORT).
        return FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLink(Uri.parse("https://drinkapp.example/team-up/" + com.bumptech.glide.UserAndUiHelpers.getUserId()))
            .setDomainUriPrefix("https://links.drinkapp.example")
            .setAndroidParameters(
                DynamicLink.AndroidParameters.Builder("com.example.drinkapp")
                    .setMinimumVersion(166)
                    .build()
            )
            .setIosParameters(
                DynamicLink.IosParameters.Builder("com.example.drinkapp-water-drink-reminder-alarm")
                    .setFallbackUrl(Uri.parse("https://drinkapp.example/team-up/iphone/" + com.bumptech.glide.UserAndUiHelpers.getUserId()))
                    .setIpadFallbackUrl(Uri.parse("https://drinkapp.example/team-up/ipad/" + com.bumptech.glide.UserAndUiHelpers.getUserId()))
                    .build()
            )
            .setGoogleAnalyticsParameters(
                DynamicLink.GoogleAnalyticsParameters.Builder("drinkapp", "android", "drinkapp-android-team").build()
            )
            .setSocialMetaTagParameters(
                DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle("Drink App " + context.getString(R.string.hydrocoach_team))
                    .setDescription(context.getString(R.string.team_up_link_description))
                    .setImageUrl(Uri.parse("https://assets.drinkapp.example/team/team_up_link_preview.png"))
                    .build()
            )
            .setNavigationInfoParameters(
                DynamicLink.NavigationInfoParameters.Builder().setForcedRedirectEnabled(true).build()
            )
            .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
    }

}

