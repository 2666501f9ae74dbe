/*
 * Provides one shared IO dispatcher that also works as a plain Executor. The static initializer
 * builds a capped view of LimitedIoDispatcher.INSTANCE and stores it in dispatcher. Every execute,
 * dispatch and yield call is forwarded to that view, so this class adds no scheduling of its own,
 * and close always throws.
 */
package app.dispatch5;

import java.util.concurrent.Executor;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import app.coroutines.CoroutineDispatcher;
import app.coroutines.ExecutorCoroutineDispatcher;
import app.internals.CoroutineUtils;
import app.internals.SystemProps;

public final class IoDispatcher extends ExecutorCoroutineDispatcher implements Executor
{
    public static final IoDispatcher INSTANCE = new IoDispatcher();
    public static final CoroutineDispatcher dispatcher;

    static
    {
        LimitedIoDispatcher limitedIoDispatcher = LimitedIoDispatcher.INSTANCE;
        // The bound passed on is the larger of the processor count and 64. For example, 8
        // processors give 64 and 128 give 128.
        int max = Math.max(SystemProps.availableProcessors, 64);

        // The property is read through CoroutineUtils.systemProp with that bound and 12. The
        // result caps the dispatcher.
        int parallelism = CoroutineUtils.systemProp(max, 12, "kotlinx.coroutines.io.parallelism");
        dispatcher = limitedIoDispatcher.limit(parallelism);
    }

    @Override
    public final void close()
    {
        throw new IllegalStateException("Cannot be invoked on Dispatchers.IO");
    }

    @Override
    public final void execute(Runnable runnable)
    {
        // Executor callers have no coroutine context, so the empty context is passed.
        EmptyCoroutineContext emptyCoroutineContext = EmptyCoroutineContext.INSTANCE;
        dispatch(emptyCoroutineContext, runnable);
    }

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable)
    {
        dispatcher.dispatch(coroutineContext, runnable);
    }

    @Override
    public final void dispatchYield(CoroutineContext coroutineContext, Runnable task)
    {
        dispatcher.dispatchYield(coroutineContext, task);
    }

    @Override
    public final String toString()
    {
        return "Dispatchers.IO";
    }
}
