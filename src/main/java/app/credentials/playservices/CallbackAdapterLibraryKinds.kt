// Library internals merged into CallbackAdapter by the shrinker: Firebase components (deferred
// component availability: Crashlytics native/Remote Config rollouts, consent; kinds 3, 4, 22, 23 and
// other kinds), a Firebase Sessions event encoder, a flow step completion, FirebaseUI sign-in success and
// failure callbacks (kinds 0-2, 6, 7, 17 and other kinds), Crashlytics report continuations (10-12),
// a runnable continuation (13) and the consent result of an account upgrade (other kinds of then).
// Nothing in the app creates these kinds (the app creates kinds 15, 20 and 21: CallbackAdapter.kt);
// the branches stand here unchanged, out of the build (build/excluded.txt).
package app.credentials.playservices

import android.util.Log
import androidx.credentials.playservices.HiddenActivity
import app.auth.EmailSignInViewModel
import app.handlers.MixedTaskHandler
import authui.SignInSuccessCallback
import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.common.util.concurrent.ThemeHelpers
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import components.ComponentReference
import configcomponent.RemoteConfigComponent
import configinterop.RemoteConfigInterop
import configstore.ConfigStore
import consentinfo.ConsentComponent
import consentinfo.ConsentInfoResult
import crashlytics.CrashlyticsLogger
import crashlytics.NativeComponent
import crashlytics.RolloutsSubscriber
import deferred.ComponentProvider
import deferred.ComponentReadyHandler
import executors.ExecutorHolder
import flow.FlowStep
import linking.LinkingHandler
import okhttp3.EventListener
import reporting.ReportCall
import reporting.ReportResult
import reports.ReportUploader
import result.Outcome
import scheduling.TaskListener
import sessions.EventGDTLogger
import sessions.SessionEvent
import sessions.SessionEvents
import transport.EventTransformer
import upgrade.UpgradeTarget
import widget.CompletionListener
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.atomic.AtomicReference

/**
 * One listener object serves seven callback interfaces. kind chooses the branch inside each
 * callback, and target is cast to whatever type that branch needs, so a target paired with the
 * wrong kind fails with ClassCastException only when the callback fires, not at construction.
 */
class CallbackAdapterLibraryKinds(private val target: Any?, private val kind: Int) :
    OnSuccessListener<Any?>,
    ComponentReadyHandler,
    EventTransformer,
    OnFailureListener,
    CompletionListener,
    Continuation<Any?, Any?>,
    EventListener.Factory {
    /**
     * The executor becomes the target and kind is fixed at 23. The holder is not kept.
     */
    constructor(executor: ScheduledThreadPoolExecutor, holder: ExecutorHolder) : this(executor, 23)

    /**
     * Used as a transport transformer: value must be a SessionEvent and target an EventGDTLogger,
     * both checked by cast. The event is encoded to a JSON string with the shared encoder and
     * returned as that string's UTF-8 bytes.
     */
    override fun apply(value: Any?): ByteArray {
        val it = value as SessionEvent
        target as EventGDTLogger
        val jsonString = SessionEvents.SESSION_EVENT_ENCODER.encode(it)
        Log.d("EventGDTLogger", "Session Event Type: SESSION_START")
        return jsonString.toByteArray(Charsets.UTF_8)
    }

    /**
     * Called when a deferred component becomes available. Every branch asserts the provider
     * non-null with !!, so a null provider throws NullPointerException before any state changes.
     */
    override fun onAvailable(componentProvider: ComponentProvider?) {
        when (kind) {
            23 -> {
                componentProvider!!.get()!!
                throw ClassCastException()
            }

            22 -> {
                val handler = target as MixedTaskHandler
                if (componentProvider!!.get() != null) {
                    throw ClassCastException()
                }
                (handler.secondary as AtomicReference<Any?>).set(null)
            }

            4 -> {
                // Assumes the interop instance is a RemoteConfigComponent; any other
                // implementation throws ClassCastException here.
                val settings = ((componentProvider!!.get() as RemoteConfigInterop) as RemoteConfigComponent).getDefault()
                // subscriptions bundles the subscriber set, the config store and the executor that
                // the steps below use together.
                val settingsProvider = settings.subscriptions
                val provider = settingsProvider.subscribers as MutableSet<Any?>
                val closeable = target as RolloutsSubscriber
                // The subscriber joins the set before the latest config is fetched. The fetched
                // result also reaches it directly through the TaskListener, which runs on the
                // settings executor.
                provider.add(closeable)
                val configStore = settingsProvider.store as ConfigStore
                // fetchLatest returns a Task, and the listener is attached to it rather than
                // awaited, so this callback returns before the fetch completes.
                val task = configStore.fetchLatest()
                val listener = TaskListener(settingsProvider, task, closeable, 8)
                task.addOnSuccessListener(settingsProvider.executor as Executor, listener)
                // Level 3 is Log.DEBUG, so this message is logged only when debug logging is
                // enabled for the tag.
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "Registering RemoteConfig Rollouts subscriber", null)
                }
            }

            // Kind 3 logs first and then stores the provided native component in the target's
            // delegate reference, replacing any earlier value.
            3 -> {
                val nativeComponent = target as NativeComponent
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null)
                }
                // A null provider value fails this non-null cast, so the delegate is never set to
                // null on this path.
                val value = componentProvider!!.get() as NativeComponent
                nativeComponent.delegate.set(value)
            }

            else -> {
                // Every kind not matched above stores the provided value in the reference's
                // current slot. Null passes the nullable cast and clears the slot, while a
                // non-null value of another type throws ClassCastException.
                val reference = target as ComponentReference
                val value = componentProvider!!.get()
                (reference.current as AtomicReference<Any?>).set(value as ConsentComponent?)
            }
        }
    }

    /**
     * Completion carries no result; the target flow step is simply told to finish.
     */
    override fun onComplete() {
        (target as FlowStep).finishStep()
    }

    /**
     * Kind 7 may sign out, kind 17 publishes the failure to an email sign-in view model, and every
     * other kind routes it to a LinkingHandler target.
     */
    override fun onFailure(e: Exception) {
        when (kind) {
            7 -> {
                val x = AuthMethodPickerActivity.x
                // Only invalid-user and invalid-credential errors trigger sign-out; any other
                // failure is ignored here.
                if ((e is FirebaseAuthInvalidUserException) || (e is FirebaseAuthInvalidCredentialsException)) {
                    // The Task returned by signOut is neither awaited nor checked, so this
                    // callback returns before the sign-out finishes.
                    ThemeHelpers.getGoogleSignInClient((target as AuthMethodPickerActivity).application).signOut()
                }
            }

            17 -> {
                // The exception is wrapped in a failed Outcome, so the view model receives a
                // result object rather than the raw exception.
                val outcome = Outcome.failure(e)
                (target as EmailSignInViewModel).publishResult(outcome)
            }

            else -> {
                val handler = target as LinkingHandler
                // A collision goes to the collision handler; every other exception is published as
                // a failed outcome.
                if (e is FirebaseAuthUserCollisionException) {
                    // updatedCredential is the credential the Firebase collision exception
                    // carries, and it may be null; the handler decides what to do with it.
                    handler.handleCollision(e.updatedCredential)
                } else {
                    handler.reportOutcome(Outcome.failure(e))
                }
            }
        }
    }

    /**
     * Kind 6 and the default branch behave the same, invoking a SignInSuccessCallback target with
     * the value. Only kinds 0 to 2 need a ResultForwarder target.
     */
    override fun onSuccess(value: Any?) {
        when (kind) {
            6 -> {
                val callback = target as SignInSuccessCallback
                val x = AuthMethodPickerActivity.x
                callback.invoke(value)
            }

            // Kinds 0 to 2 pass the success value through unchanged.
            0, 1, 2 -> {
                val forwarder = target as ResultForwarder
                val code = HiddenActivity.c
                forwarder.invoke(value)
            }

            else -> {
                val callback = target as SignInSuccessCallback
                val x = AuthMethodPickerActivity.x
                callback.invoke(value)
            }
        }
    }

    /**
     * The return type depends on kind: a Task, null, a Boolean, or the antecedent task itself.
     */
    override fun then(task: Task<Any?>): Any? {
        // Each branch reads the antecedent task only as far as it needs: kinds 13, 12 and 11 never
        // look at its outcome.
        when (kind) {
            13 -> {
                (target as Runnable).run()
                // The runnable runs synchronously on the continuation's thread, then an
                // already-completed task with a null result is returned.
                return Tasks.forResult<Any?>(null)
            }

            12 -> {
                // Kind 12 returns the Task that the ReportCall creates. That task is started only
                // when this continuation runs, after the antecedent has finished.
                return (target as ReportCall).call() as Task<*>
            }

            // Releases one waiter on the latch whatever the antecedent task's outcome was.
            11 -> {
                (target as CountDownLatch).countDown()
                return null
            }

            10 -> {
                // Kind 10 reduces the enqueue outcome to a Boolean: true after a successful send,
                // false after a failure, whose exception is attached to the warning.
                val report = target as ReportUploader
                return if (task.isSuccessful) {
                    // The result is read only on the success branch, since Task.getResult throws
                    // on a failed task.
                    val sendResult = task.result as ReportResult
                    val logger = CrashlyticsLogger.DEFAULT
                    logger.debug("Crashlytics report successfully enqueued to DataTransport: ${sendResult.reportId}")
                    val file = sendResult.reportFile
                    // The report file is deleted only after a successful enqueue. A failed delete
                    // is logged, but the enqueue still counts as a success (true).
                    if (file.delete()) {
                        logger.debug("Deleted report file: " + file.path)
                    } else {
                        logger.warn("Crashlytics could not delete report file: " + file.path, null)
                    }
                    true
                } else {
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.exception)
                    false
                }
            }

            else -> {
                // On failure the antecedent task is returned as it is, so its exception stays
                // reachable. On success the consent result's source is resolved against the
                // target.
                return if (task.isSuccessful) {
                    (task.getResult() as ConsentInfoResult).source.resolve(target as UpgradeTarget)
                } else {
                    task
                }
            }
        }
    }
}
