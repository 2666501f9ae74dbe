/*
 * Builds and starts outgoing intents, reads an ActivityResult back out of a Bundle on every API
 * level, and writes weight entries for the signed-in user. The intents cover sharing the app,
 * composing email through a chooser, a feedback email whose body carries a version-tagged user
 * agent, opening social pages with a web fallback, and opening a plain URL. saveWeightEntry writes
 * under users/<uid>/wgt/<day key>, using the ReminderWindow to pick today's key. When the next
 * window is already running, it also attaches a listener to the previous day's node.
 */
package com.google.common.util.concurrent

import com.google.firebase.auth.FirebaseUser
import app.intake.listeners.DelayedTask
import app.intake.listeners.IntakeCallback
import app.reminder.AnalyticsLogger
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.WaterEntry
import com.bumptech.glide.UserAndUiHelpers
import com.bumptech.glide.versionName
import com.google.firebase.auth.FirebaseAuth
import androidx.fragment.app.FragmentActivity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.widget.Toast
import java.util.Timer
import androidx.activity.result.ActivityResult
import org.joda.time.DateTime
import reminder2.ReminderWindow
import com.google.firebase.database.DatabaseReference
import dates.DateKeys
import util.ValueUtils

abstract class IntentAndWeightHelpers {
    companion object {
        @Suppress("DEPRECATION")
        @JvmStatic
        fun getActivityResult(bundle: Bundle, key: String?): Any? {
            // From API 34, the typed getParcelable overload checks the class itself and returns
            // null when the stored value has another type.
            if (Build.VERSION.SDK_INT >= 34) {
                return bundle.getParcelable(
                    key,
                    ActivityResult::class.java
                )
            }

            // The untyped overload is deprecated on newer APIs, hence the suppression. It returns
            // whatever Parcelable is stored under the key, which is why the instance check below
            // is needed.
            val value = bundle.getParcelable<Parcelable>(key)

            // Below API 34, the value is returned only if it is an ActivityResult. Any other type,
            // or a missing key, gives null instead of a ClassCastException at the caller.
            return if (ActivityResult::class.java.isInstance(value)) value else null
        }

        @JvmStatic
        fun createAppShareIntent(context: Context): Intent {
            // ACTION_SEND with a text/plain type lets any app that accepts shared text receive the
            // subject and the invite message.
            val intent = Intent(Intent.ACTION_SEND)
                .apply {
                    type = "text/plain"
                    putExtra(
                        Intent.EXTRA_SUBJECT,
                        "Drinkly"
                    )
                    putExtra(
                        Intent.EXTRA_TEXT,
                        "Drinkly: https://drinkly.example/invite"
                    )
                }

            // createChooser makes the system always show an app picker rather than a remembered
            // default, titled with a string resource followed by a fixed suffix.
            return Intent.createChooser(
                intent,
                "${context.getString(2131952022)} - Drinkly"
            )
        }

        @JvmStatic
        fun sendEmail(
            activity: FragmentActivity?,
            title: String?,
            email: Array<String?>?,
            subject: String?,
            message: String?
        ) {
            // Nothing happens without an activity.
            if (activity == null) {
                return
            }
            val intent = Intent(Intent.ACTION_SEND).apply {
                // The rfc822 type limits the chooser to apps that handle email.
                type = "message/rfc822"
                // EXTRA_EMAIL takes an array of recipient addresses, which is why the recipients
                // arrive as an array rather than a single string.
                putExtra(
                    Intent.EXTRA_EMAIL,
                    email
                )
                putExtra(
                    Intent.EXTRA_SUBJECT,
                    subject
                )
                putExtra(
                    Intent.EXTRA_TEXT,
                    message
                )
            }
            try {
                // The chooser title may be null, in which case the system uses its own default
                // title.
                activity.startActivity(Intent.createChooser(intent, title))
            } catch (ex: ActivityNotFoundException) {
                // When no app can handle the intent, a short toast is shown instead.
                Toast.makeText(
                    activity,
                    activity.getString(2131952662),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        @JvmStatic
        fun openFacebookPage(context: Context?) {
            // The app-specific URI is tried first, and if starting it throws, the web address is
            // opened instead. The fallback is not guarded, so its failure propagates. A null
            // context does nothing.
            try {
                context?.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("fb://page/123456789012345")
                    )
                )
            } catch (e: Exception) {
                context?.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://touch.facebook.com/pages/x/123456789012345")
                    )
                )
            }
        }

        @JvmStatic
        fun openInstagramPage(context: Context?) {
            // Unlike the other two social methods, this one uses an http URI for both attempts,
            // and only the pinned package distinguishes the app attempt from the web one.
            try {
                context?.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://instagram.com/_u/drinkly")
                    ).apply {
                        // Pinning the package makes the first attempt throw
                        // ActivityNotFoundException when that app is absent, which triggers the
                        // web fallback.
                        `package` = "com.instagram.android"
                    }
                )
            } catch (e: Exception) {
                context?.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://instagram.com/drinkly")
                    )
                )
            }
        }

        @JvmStatic
        fun openTwitterPage(context: Context?) {
            // Same pattern: app URI first, then an unguarded web fallback.
            try {
                context?.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("twitter://user?screen_name=drinkly")
                    )
                )
            } catch (e: Exception) {
                context?.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://twitter.com/drinkly")
                    )
                )
            }
        }

        @JvmStatic
        fun openUrl(context: Context?, url: String?) {
            // There is no catch here, so when no app handles the URI, the
            // ActivityNotFoundException reaches the caller; a null context does nothing.
            context?.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(url)
                )
            )
        }

        @JvmStatic
        fun sendFeedbackEmail(
            activity: FragmentActivity?,
            user: FirebaseUser,
            isPremiumActivated: Boolean,
            isAdsFree: Boolean
        ) {
            if (activity == null) {
                return
            }
            // Premium users get "-pro-inapp" and users who are not ads-free get "-noads". An
            // ads-free user without premium gets no suffix.
            var userAgent: String = versionName(null)
            if (isPremiumActivated) {
                userAgent += "-pro-inapp"
            } else if (!isAdsFree) {
                userAgent += "-noads"
            }
                        // The email is appended in parentheses even when it is null, in which case
                        // Kotlin string concatenation inserts the text null.
                        userAgent += " (" + user.email + ")"
            // The title, subject and body format all come from the activity's string resources,
            // while the recipient address is fixed in code.
            val title = activity.getString(2131952667)
            val toEmail = arrayOf<String?>("hello@drinkly.example")
            val subject = activity.getString(2131952668)
            val messageFormat = activity.getString(2131952666)
            val appVersion = ValueUtils.appVersion()
            // Anonymous users are always reported as "Anonymous", even when they have a display
            // name.
            val userName = if (user.isAnonymous()) {
                "Anonymous"
            } else if (TextUtils.isEmpty(user.displayName)) {
                "Drinkly User"
            } else {
                user.displayName
            }
            // The format arguments fill the placeholders in this order: user agent, OS release,
            // app version, user name.
            sendEmail(
                activity,
                title,
                toEmail,
                subject,
                String.format(messageFormat, userAgent, Build.VERSION.RELEASE, appVersion, userName)
            )
        }

        @JvmStatic
        fun saveWeightEntry(
            window: ReminderWindow?,
            oldRecord: WaterEntry?,
            newRecord: WaterEntry?
        ) {
            // A null newRecord means only oldRecord is written, under the key for the fixed date
            // below, with its day set to that date. oldRecord must then be non-null.
            if (newRecord == null) {
                // withTimeAtStartOfDay rounds the fixed instant down to midnight in the default
                // time zone, so the node key and the day stored in the record come from the same
                // midnight.
                val dt =
                    DateTime(-5364666000000L).withTimeAtStartOfDay()
                // Every branch of this method writes under the same path shape,
                // users/<uid>/wgt/<day key>, and differs only in which day supplies the key.
                UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser())
                    .child("wgt")
                    .child(DateKeys.dayKey(dt))
                    .setValue(
                        oldRecord!!.withDay((dt.getMillis()))
                    )
                return
            }
            // When a record is present, window must be non-null.
            val nextWindowActive = window!!.nextWindow.containsNow()
            val ref: DateTime = window.startOfToday
            if (nextWindowActive) {
                // minusDays(1) on today's start gives the previous midnight, so a window starting
                // on day D makes both the key and the record's day D-1.
                val prevNightTime: DateTime = ref.minusDays(1)
                val origRecord: WaterEntry =
                    newRecord.withDay(prevNightTime.getMillis())
                // A new Timer is created on every call and handed to both the callback and the
                // delayed task, so both act on the same timer.
                val currentTimer = Timer()
                val dbRef: DatabaseReference =
                    UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser())
                        .child("wgt")
                        .child(
                            DateKeys.dayKey(
                                prevNightTime
                            )
                        )
                // The callback receives the same timer, node reference and redated record that the
                // delayed task is later given.
                val originalListener: IntakeCallback =
                    IntakeCallback(
                        currentTimer,
                        dbRef,
                        origRecord,
                        7
                    )

                // The delayed task shares the timer, reference, listener and record. It runs 500
                // ms later, and only when AnalyticsLogger is enabled.
                if (AnalyticsLogger.useTimers()) {
                    currentTimer.schedule(
                        DelayedTask(
                            currentTimer,
                            dbRef,
                            originalListener,
                            origRecord,
                            5
                        ), 500
                    )
                }
                // The listener is attached after the optional task is scheduled. A Firebase value
                // listener fires once with the node's current data and then on every change until
                // it is removed.
                dbRef.addValueEventListener(originalListener)
            }

            // oldRecord is written under today's key whether or not the next window is active.
            UserAndUiHelpers.userRef(FirebaseAuth.getInstance().getCurrentUser())
                .child("wgt")
                .child(DateKeys.dayKey(ref))
                .setValue(oldRecord)
        }
    }
}
