/*
 * Runs one of three deferred actions chosen by kind. Two of them build a TaskRunnableLibraryKinds
 * for a CallbackCompleter and run it on the given executor, one logging a sign-out failure first.
 * The third drops a network request from the shared registry and unregisters the shared network
 * callback once the registry is empty.
 */
package app.credentials.playservices

import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.util.Log
import app.intake.listeners.TaskRunnableLibraryKinds
import app.work.Logger2
import credentials.CallbackCompleter
import network.NetworkCallbackRegistry
import network.NetworkLogTags
import java.util.concurrent.Executor

/**
 * Function whose behaviour is chosen by [kind]; the meaning of [first], [second] and [third] depends on it.
 */
class SwitchableLambda(private val first: Any?, private val second: Any?, private val third: Any?, private val kind: Int) : () -> Unit {
    /**
     * Fixes kind at 1 and moves value into first, so executor and callback become second and
     * third.
     */
    constructor(executor: Executor, callback: CallbackCompleter, value: Any?) : this(value, executor, callback, 1)

    override fun invoke() {
        when (kind) {
            // first must be an Exception; it is logged as a warning, then handed to the runnable
            // with kind 12.
            0 -> {
                val error = first as Exception
                Log.w("PlayServicesImpl", "During clear credential sign out failed with $error")
                val runnable = TaskRunnableLibraryKinds(12, third as CallbackCompleter, error)
                (second as Executor).execute(runnable)
            }

            // first is forwarded unchanged, possibly null, with kind 14.
            1 -> {
                val runnable = TaskRunnableLibraryKinds(14, third as CallbackCompleter, first)
                (second as Executor).execute(runnable)
            }

            else -> {
                val request = first as NetworkRequest
                val manager = second as ConnectivityManager
                val callback = third as NetworkCallbackRegistry
                val lock = NetworkCallbackRegistry.lock
                // Removal and the emptiness check run under one lock, so no other thread can add
                // or remove a request between them.
                synchronized(lock) {
                    val callbacks = NetworkCallbackRegistry.callbacks
                    callbacks.remove(request)
                    // Unregistration follows whenever the collection is empty after removal, even
                    // if the request was never in it.
                    if (callbacks.isEmpty()) {
                        Logger2.instance().log(NetworkLogTags.TAG, "NetworkRequestConstraintController unregister shared callback")
                        manager.unregisterNetworkCallback(callback)
                    }
                }
            }
        }
    }
}
