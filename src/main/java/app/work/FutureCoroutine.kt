/*
 * Bridges a suspend block to a Completer. A normal result goes to set, a thrown error goes to
 * setException, and a CancellationException marks the completer cancelled.
 */
package app.work

import futures.Completer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

/**
 * Runs [block] and hands its result, its failure or its cancellation to [deferred].
 */
class FutureCoroutine(
    @JvmField val block: suspend CoroutineScope.() -> Any?,
    @JvmField val deferred: Completer
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            deferred.set(scope.block())
        } catch (e: CancellationException) {
            deferred.cancelled = true
            val future = deferred.future
            // The tag and future references are cleared only when cancel(true) on the future's
            // delegate reports success.
            if (future != null && future.delegate.cancel(true)) {
                deferred.tag = null
                deferred.future = null
                deferred.cancellationFuture = null
            }
        } catch (e: Throwable) {
            deferred.setException(e)
        }
    }
}
