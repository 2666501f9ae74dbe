/*
 * Exposes a coroutine block with its context as a CompleterFuture, built through a FutureResolver.
 */
package app.work

import android.support.v4.media.session.a_2
import futures.CompleterFuture
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import resolve.FutureResolver

object FutureUtils {

    @JvmStatic
    fun runAsFuture(context: CoroutineContext, block: suspend CoroutineScope.() -> Any?): CompleterFuture {
        // The start mode is fixed, so callers cannot choose lazy start.
        val start = CoroutineStart.DEFAULT
        return a_2.Q(FutureResolver(context, start, block))
    }

}
