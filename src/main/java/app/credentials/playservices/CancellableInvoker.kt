package app.credentials.playservices

import android.os.CancellationSignal
import callbacks.ExecutorTask
import credentials.CallbackCompleter
import java.util.concurrent.Executor

class CancellableInvoker(
    private val signal: CancellationSignal,
    private val executor: Executor,
    private val callback: CallbackCompleter,
) : (Void?) -> Unit {
    override fun invoke(it: Void?) {
        // The task is built on every call but runs only below; once the signal is cancelled the
        // result is dropped and nothing is reported.
        val task = ExecutorTask(3, executor, callback)
        // The result is only delivered while the request has not been cancelled.
        if (!CredentialCancellationHelper.isCancelled(signal)) {
            task.invoke()
        }
    }
}
