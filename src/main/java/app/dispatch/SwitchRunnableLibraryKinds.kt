// Library internals merged into SwitchRunnable by the shrinker: androidx core's ActivityRecreator
// relaunch (kind 5), a service connection (7), ProcessLifecycleOwner's delayed pause/stop (17),
// ContentLoadingProgressBar's delayed hide (19), RevenueCat Amazon billing and dispatcher (20-22),
// credentials callback completion (23), serial executor / runnable holders (24-25), task
// cancellation (26) and an achievement tracker's unlock/lock/dismiss (27, 28, other kinds). Nothing in
// the app creates these kinds and their classes are not in the app; the branches stand here
// unchanged, out of the build (build/excluded.txt).
package app.dispatch

import android.app.Activity
import android.os.Build
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import app.achievements.AchievementEvent
import app.achievements.AchievementTracker
import app.callback.CallbackCompleter
import app.compat.ActivityRecreator
import app.compat.RecreateCallbacks
import app.connection.ServiceConnector
import app.diary.ItemActionListener
import app.executor.ExecutorRunnable
import app.jobs.CancelableTask
import app.progress.ProgressHolder
import app.service.ServiceOwner
import app.tasks.RunnableHolder
import app.tasks.RunnableQueue
import com.revenuecat.purchases.amazon.AmazonBilling
import com.revenuecat.purchases.common.Dispatcher
import kotlin.jvm.functions.Function1

/**
 * Runs one of several unrelated actions on a single untyped target, chosen by the integer kind
 * fixed at construction, so one Runnable class can be posted to any handler or executor for every
 * case. Each branch casts target to the type its kind expects, so a kind paired with the wrong
 * target fails with ClassCastException when it runs, not when it is built. Kind 5 recreates an
 * activity, trying a reflective relaunch through ActivityRecreator's cached handles and falling
 * back to recreate() whenever those are missing or throw. Kinds 17 and 24 change fields on their
 * target, so repeated runs depend on that state, while most other kinds forward the target to one
 * call.
 */
class SwitchRunnableLibraryKinds(val target: Any?, val kind: Int) :
    Runnable {

    override fun run() {
        // Every value without its own branch falls to the achievement dismiss, so kind 0 or 6, for
        // example, needs an AchievementEvent target.
        when (kind) {
            5 -> {
                // A non-Activity target throws ClassCastException here, before any recreate
                // attempt.
                val activity = target as Activity
                // A finishing activity is left alone, so running this after finish() does nothing.
                if (!activity.isFinishing) {
                    val currentApiVersion = Build.VERSION.SDK_INT
                    // From API 28 a plain recreate() is used. Below that, a reflective relaunch
                    // through ActivityRecreator is tried when its methods were found, and
                    // recreate() is the fallback.
                    if (currentApiVersion >= 28) {
                        ActivityRecreator.activityClass
                        activity.recreate()
                    } else {
                        val activityClass = ActivityRecreator.activityClass

                        var isApi26Or27 = currentApiVersion == 26 || currentApiVersion == 27

                        val executeTransactionMethod = ActivityRecreator.executeTransactionMethod
                        // On API 26 and 27 the reflective path needs executeTransactionMethod.
                        // Without it the activity is recreated normally.
                        if (!isApi26Or27 || executeTransactionMethod != null) {
                            // With neither relaunch method available there is nothing to call
                            // reflectively, so the activity is recreated directly; for example,
                            // API 24 with both handles null takes this branch.
                            if (ActivityRecreator.performRelaunchMethod == null && ActivityRecreator.handleRelaunchMethod == null) {
                                activity.recreate()
                            } else {
                                var error: Throwable? = null
                                try {
                                    // The token is read reflectively from the activity, and any
                                    // error from that read is caught by the outer catch and ends
                                    // in recreate().
                                    val token = ActivityRecreator.tokenField[activity]
                                    // The callbacks field is read only when a token exists.
                                    val receiver = if (token != null) ActivityRecreator.callbacksField[activity] else null

                                    // If either the token or the callbacks receiver is missing,
                                    // control skips to the plain recreate() after the try.
                                    if (token != null && receiver != null) {
                                        val application = activity.application
                                        // The same callbacks object goes to the kind-7 runnable
                                        // and, with the application, to the kind-8 runnable posted
                                        // in finally.
                                        val callbacks = RecreateCallbacks(activity)
                                        // The callbacks are registered before the relaunch. The
                                        // finally block posts them back to the main handler
                                        // whether or not the relaunch throws.
                                        application.registerActivityLifecycleCallbacks(callbacks)

                                        val MAIN_HANDLER = ActivityRecreator.handler
                                        try {
                                            // This post comes before the relaunch call, so on the
                                            // same handler it is queued ahead of the post made in
                                            // finally.
                                            MAIN_HANDLER.post(ExecutorRunnable(
                                                callbacks, token, 7,
                                                false
                                            ))
                                            isApi26Or27 = currentApiVersion == 26 || currentApiVersion == 27
                                            try {
                                                // The arguments are positional for the reflected
                                                // method, so their count and order must match its
                                                // signature. Below API 26, recreate() is used
                                                // instead.
                                                if (isApi26Or27) executeTransactionMethod!!.invoke(
                                                    receiver,
                                                    token,
                                                    null,
                                                    null,
                                                    0,
                                                    false,
                                                    null,
                                                    null,
                                                    false,
                                                    false
                                                ) else activity.recreate()
                                            } finally {
                                                MAIN_HANDLER.post(
                                                    ExecutorRunnable(
                                                        application, callbacks, 8, false
                                                    )
                                                )
                                            }
                                            // Returning here skips the fallback recreate() below.
                                            return
                                        } catch (ignored: Throwable) {
                                            // Any failure, including a reflection error, falls
                                            // through to a plain recreate().
                                            error = ignored
                                        }
                                    }
                                } catch (ignored: Throwable) {
                                    // Errors from reading the token or callbacks fields land here,
                                    // and control then falls through to recreate().
                                    error = ignored
                                }

                                // Reached when a field was null or a step threw, so every path
                                // that does not return still recreates the activity.
                                activity.recreate()
                            }
                        } else {
                            activity.recreate()
                        }
                    }
                }
            }
            7 -> {
                // The owner's service must be a ServiceConnector, and connect receives a new
                // kind-15 listener that holds the owner.
                val reference = target as ServiceOwner
                (reference.service as ServiceConnector).connect(ItemActionListener(reference, 15))
            }
            17 -> {
                val dispatcher = target as ProcessLifecycleOwner
                // The counters are read when this runs, not when it was posted. Example: with both
                // counters at 0, one run sends ON_PAUSE and then ON_STOP; with one resumed and
                // none started, ON_STOP still follows if an earlier run left pauseSent true.
                val resumedCounter = dispatcher.resumedCounter
                val registry = dispatcher.registry
                // ON_PAUSE is dispatched only when no activity is resumed.
                if (resumedCounter == 0) {
                    // pauseSent is set before dispatch, so observers reached through
                    // handleLifecycleEvent already see it true.
                    dispatcher.pauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }

                // ON_STOP needs zero started activities and a pause already sent, so STOP never
                // precedes PAUSE.
                if (dispatcher.startedCounter == 0 && dispatcher.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    // stopSent is set only after ON_STOP has been dispatched.
                    dispatcher.stopSent = true
                }
            }
            19 -> {
                // Only the timestamp and the views' visibility change, and the holder keeps its
                // references to both views.
                val holder = target as ProgressHolder
                // The timestamp is reset to 0. Both views must be non-null or this throws.
                holder.timestamp = 0L
                holder.progressView!!.setVisibility(View.GONE)
                holder.hintView!!.setVisibility(View.GONE)
            }
            20 -> {
                // Kinds 20 to 22 only cast the target and hand it to a static helper, so the
                // target type is their whole contract.
                AmazonBilling.b(target as Function1<*, *>)
            }
            21 -> {
                AmazonBilling.a(target as AmazonBilling)
            }
            22 -> {
                Dispatcher.a(target as Throwable)
            }
            23 -> {
                val completer = target as CallbackCompleter
                // Completes with a null result.
                completer.onResult(null)
            }
            24 -> {
                val holder = target as RunnableHolder
                // The runnable is read once into a local, so the null check and the call use the
                // same instance.
                val runnable = holder.runnable
                if (runnable != null) {
                    runnable.run()
                    // The runnable is cleared only after it returns, so a second run does nothing.
                    // If it throws, it stays set.
                    holder.runnable = null
                }
            }
            25 -> {
                // The queue is passed to its own static drain helper, which decides what runs.
                RunnableQueue.drain(target as RunnableQueue)
            }
            26 -> {
                // A null target is tolerated and does nothing.
                val task = target as CancelableTask?
                task?.cancel(null)
            }
            27 -> {
                // Kinds 27 and 28 pass only the event's achievement to the tracker, and the event
                // object is not kept.
                AchievementTracker.onUnlocked((target as AchievementEvent).achievement)
            }
            28 -> {
                AchievementTracker.onLocked((target as AchievementEvent).achievement)
            }
            else ->
                (target as AchievementEvent).achievement.dismiss()
        }
    }
}
