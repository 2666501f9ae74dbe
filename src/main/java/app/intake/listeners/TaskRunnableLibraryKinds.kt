/*
 * Wraps many small deferred actions as one Runnable. An integer kind chooses the action, and the
 * untyped target and payload are cast to whatever that action needs only when run() executes. The
 * fields are fixed at construction, so an instance does the same thing every time it runs. Most
 * branches only forward payload to a method or callback on target. A few keep ordering or locking
 * rules of their own, such as advancing a serial executor after its command, or reading and
 * clearing a handler under a monitor. Any kind without its own branch cancels work by the UUID in
 * payload.
 */
package app.intake.listeners

import activity.BackAwareActivity
import activity.BackDispatcher
import android.app.job.JobParameters
import android.graphics.Typeface
import android.os.Process
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.credentials.exceptions.ClearCredentialUnknownException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialUnknownException
import app.dashboard.DashboardFragment
import app.dispatch4.ResultDispatcher
import billing.BillingRequest
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry
import com.zalrano.hydrocoach.ui.intake.IntakeActivity
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.common.Dispatcher
import com.revenuecat.purchases.google.BillingWrapper
import completer.FutureCompleter
import components.LazySet
import components.OptionalProvider
import concurrent.CompleterFuture
import concurrent.PriorityThreadFactory
import crashlytics.CrashReportController
import crashlytics.CrashReporterCore
import createcredential.CreateCredentialController
import credentials.CreateResponse
import credentials.CredentialCallback
import credentials.CredentialResponse
import events.TopicSource
import executor.SerialExecutor
import font.FontCallback
import getcredential.GetCredentialController
import inject.Provider
import inject.ProviderHandler
import persistence.EventMetadata
import persistence.MetadataStore
import persistence.TextLimiter
import scheduler.WorkStopper
import send.ReportQueue
import tasks.SwitchRunnable
import transport.SendPriority
import transportruntime.DeliveryContext
import transportruntime.DeliveryRuntime
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData
import logging.ErrorLogger
import work.ExecutionListener
import work.WorkCanceller
import work.WorkProcessor
import work.WorkToken
import workers.BackgroundWorkers
import workimpl.WorkId
import workimpl.WorkLauncher
import java.util.Collections
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicMarkableReference

// The library-internal kinds of TaskRunnable, moved out of it unchanged (credentials, RevenueCat,
// Firebase components, Crashlytics, WorkManager, data transport, fonts, back dispatch): copies of
// library code that the app itself does not start.
class TaskRunnableLibraryKinds(
    @JvmField val kind: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?
) : Runnable {

    /**
     * Crash-reporter shortcut that always uses kind 24, with the core as target and the error as
     * payload.
     */
    constructor(core: CrashReporterCore?, error: Throwable?) : this(24, core, error)

    /**
     * Casts to generic lists and function types cannot be checked at run time because of erasure,
     * so a wrong element type shows up only at first use, not at the cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // The kind decides how target and payload are cast, so a mismatched pair fails with
        // ClassCastException when run, not when constructed.
        when (kind) {
            // jobFinished gets false as its reschedule flag, so the job is reported done and is
            // not scheduled again.
            1 -> {
                (target as JobInfoSchedulerService).jobFinished(payload as JobParameters, false)
            }
            // The Typeface reaches the callback on whichever thread runs this task; nothing here
            // moves it to another thread.
            2 -> {
                (target as FontCallback).onFontRetrieved(payload as Typeface)
            }
            4 -> {
                val command = target as Runnable
                val executor = payload as SerialExecutor
                try {
                    // scheduleNext runs in finally so the serial queue still advances when the
                    // command throws.
                    command.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            5 -> {
                // The EMPTY check is by identity, so only the exact EMPTY sentinel counts as not
                // yet provided.
                val optional = target as OptionalProvider
                val provider = payload as Provider
                // Only the first provide() may succeed; any later call finds a non-EMPTY delegate
                // and throws.
                if (optional.delegate !== OptionalProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                val handler: ProviderHandler?
                synchronized(optional) {
                    // The handler is read and cleared under the lock but invoked after it is
                    // released, so its callback runs without holding the provider's monitor.
                    handler = optional.handler
                    optional.handler = null
                    optional.delegate = provider
                }
                // A null handler here throws, so one must have been registered before provide().
                handler!!.handle(provider)
            }
            6 -> {
                val lazySet = target as LazySet
                val provider = payload as Provider
                synchronized(lazySet) {
                    // Before initialization the provider is queued; afterwards its value is added directly.
                    if (lazySet.values == null) {
                        lazySet.pendingProviders.add(provider)
                    } else {
                        // Once values exist, the provider is resolved right away under the set's
                        // lock.
                        lazySet.values.add(provider.get())
                    }
                }
            }
            7 -> {
                // The priority and the thread policy stay on the thread after the runnable
                // returns, because nothing here restores them.
                val factory = target as PriorityThreadFactory
                // Priority and thread policy are applied to the thread that runs this task, before
                // the wrapped runnable starts.
                Process.setThreadPriority(factory.priority)
                // A null policy leaves the thread's current StrictMode policy as it is.
                val policy = factory.threadPolicy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                (payload as Runnable).run()
            }
            8 -> {
                val task = target as Callable<*>
                // Two casts are needed, because the completer's future field must itself be a
                // CompleterFuture.
                val future = (payload as FutureCompleter).future as CompleterFuture
                // Any Exception from call(), checked or unchecked, completes the future
                // exceptionally instead of leaving run(); an Error is not caught and propagates.
                try {
                    future.set(task.call())
                } catch (e: Exception) {
                    future.setException(e)
                }
            }
            9 -> {
                Dispatcher.b(target as Runnable, payload as Dispatcher)
            }
            10 -> {
                BillingWrapper.c(target as BillingRequest, payload as BillingWrapper)
            }
            11 -> {
                BillingWrapper.d(target as (PurchasesError) -> Unit, payload as PurchasesError)
            }
            12 -> {
                val callback = target as CredentialCallback
                val exception = payload as Exception
                // Only the original exception's message is kept, wrapped in an unknown
                // clear-credential error; a null message passes through as null.
                callback.onError(ClearCredentialUnknownException(exception.message))
            }
            13 -> {
                BackAwareActivity.addObserverForBackInvoker(target as BackAwareActivity, payload as BackDispatcher)
            }
            14 -> {
                val callback = target as CredentialCallback
                callback.onError(payload)
            }
            15 -> {
                // The callback is read from the controller when the task runs, so a callback
                // replaced after posting is the one that gets the result; kinds 16, 17, 19 and 20
                // work the same way.
                val controller = target as GetCredentialController
                val response = payload as CredentialResponse
                controller.getCallback().onResult(response)
            }
            16 -> {
                val controller = target as GetCredentialController
                val result = payload as Ref.ObjectRef<*>
                // The error delivered is whatever the ObjectRef holds when this task runs, not
                // when it was created.
                controller.getCallback().onError(result.element)
            }
            17 -> {
                val controller = target as GetCredentialController
                val exception = payload as GetCredentialUnknownException
                controller.getCallback().onError(exception)
            }
            18 -> {
                // listeners must be an ArrayList, and a listener that blocks inside onExecuted
                // holds processor.lock, stalling every other user of that lock.
                val processor = target as WorkProcessor
                val workId = payload as WorkId
                synchronized(processor.lock) {
                    // Listeners are notified while holding the processor lock, each with false as
                    // the second argument.
                    for (listener in processor.listeners as ArrayList<ExecutionListener>) {
                        listener.onExecuted(workId, false)
                    }
                }
            }
            19 -> {
                val controller = target as CreateCredentialController
                val exception = payload as CreateCredentialException
                controller.callback.onError(exception)
            }
            20 -> {
                val controller = target as CreateCredentialController
                val result = payload as CreateResponse
                controller.callback.onResult(result)
            }
            21 -> {
                ((target as WorkStopper).launcher as WorkLauncher).stopWork(payload as WorkToken, 3)
            }
            22 -> {
                (target as CrashReportController).finalizeSession(payload as String, false)
            }
            23 -> {
                val core = target as CrashReporterCore
                val userId = payload as String
                val userData = core.controller.userData
                // The id is capped at 1024 characters before comparison, so two ids that differ
                // only past that point count as equal.
                val sanitized = TextLimiter.limit(1024, userId)
                // The reference mark is set to true on each change, and a disk write of the user
                // data is queued only after the lock is released.
                val reference = userData.userId as AtomicMarkableReference<String?>
                // Only mark and persist the id when it actually changed.
                synchronized(reference) {
                    val current = reference.getReference()
                    if (sanitized == current) {
                        // This return leaves run() entirely, so an unchanged id schedules no disk
                        // write.
                        return
                    }
                    reference.set(sanitized, true)
                }
                (userData.workers as BackgroundWorkers).diskWorker.submit(SwitchRunnable(userData, 5))
            }
            24 -> {
                // The controller is taken from the core when the task runs, not when it was built.
                val controller = (target as CrashReporterCore).controller
                val currentThread = Thread.currentThread()
                val currentTimeMillis = System.currentTimeMillis()
                val handler = controller.uncaughtHandler
                // Non-fatal events are skipped while an uncaught exception is being handled.
                if (handler == null || !handler.handlingException.get()) {
                    // Integer division truncates, so 1234567 ms becomes 1234 s.
                    val timestampSeconds = currentTimeMillis / 1000L
                    // With no open session the event is dropped after a warning and not retried.
                    val sessionId = controller.currentSessionId()
                    if (sessionId == null) {
                        Log.w("FirebaseCrashlytics",
                            "Tried to write a non-fatal exception while no session was open.", null)
                    } else {
                        // No custom keys are attached, because the metadata's map is always empty.
                        val metadata = EventMetadata(sessionId, timestampSeconds, Collections.emptyMap())
                        val coordinator = controller.reportCoordinator
                        val message = "Persisting non-fatal event for session " + sessionId
                        // The message string is built before the loggability check, so it exists
                        // even when verbose logging is off.
                        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                            Log.v("FirebaseCrashlytics", message, null)
                        }
                        // currentThread is the thread running this task, not necessarily the one
                        // that raised the error. A null error from the secondary constructor fails
                        // this cast, and only after a session was found.
                        coordinator.persistEvent(payload as Throwable, currentThread, "error", metadata, false)
                    }
                }
            }
            25 -> {
                // store must be a MetadataStore and sessionId a String; payload is written as an
                // untyped list.
                val userData = target as UserData
                (userData.store as MetadataStore).write(userData.sessionId as String, payload as List<*>)
            }
            26 -> {
                // Same as kind 4, but here the executor is the target and the command is the
                // payload.
                val command = payload as Runnable
                val executor = target as SerialExecutor
                try {
                    command.run()
                } finally {
                    executor.scheduleNext()
                }
            }
            27 -> {
                // Every dispatcher receives the same topic, so an empty list dispatches nothing,
                // and payload is cast again on each pass.
                for (dispatcher in target as List<ResultDispatcher>) {
                    dispatcher.dispatch((payload as TopicSource).topic)
                }
            }
            28 -> {
                val queue = target as ReportQueue
                // Forces an upload at the highest priority; failures are ignored.
                try {
                    // Everything that can fail sits inside the try, including the cast of the
                    // holder's context, so the countdown below is reached whenever the upload path
                    // throws an Exception.
                    val holder = queue.transport
                    val priority = SendPriority.HIGHEST
                    val context = (holder.context as DeliveryContext).withPriority(priority)
                    DeliveryRuntime.getInstance().uploader.upload(context, 1)
                } catch (e: Exception) { }
                (payload as CountDownLatch).countDown()
            }
            else -> {
                // Every kind not matched above, including negatives and values past 28, falls
                // through to cancellation by UUID.
                val id = (payload as UUID).toString()
                // Kind 3, which has no branch of its own, also lands here, so it needs an
                // ErrorLogger target and a UUID payload.
                WorkCanceller.cancel(target as ErrorLogger, id)
            }
        }
    }
}
