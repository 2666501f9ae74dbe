/*
 * Sends IO work straight to the shared DefaultScheduler and hands out views of itself capped to a
 * given parallelism.
 */
package app.dispatch5;

import kotlin.coroutines.CoroutineContext;

import app.coroutines.CoroutineDispatcher;
import app.internals.CoroutineUtils;

public final class LimitedIoDispatcher extends CoroutineDispatcher {
    public static final LimitedIoDispatcher INSTANCE = new LimitedIoDispatcher();

    @Override
    public final void dispatch(CoroutineContext coroutineContext, Runnable runnable) {
        // Unlike TaskDispatcher, the second argument here is true. Plain dispatch and yield differ
        // only in the third argument.
        DefaultScheduler.INSTANCE.scheduler.dispatch(runnable, true, false);
    }

    @Override
    public final void dispatchYield(CoroutineContext coroutineContext, Runnable task) {
        DefaultScheduler.INSTANCE.scheduler.dispatch(task, true, true);
    }

    @Override
    public final CoroutineDispatcher limit(int parallelism) {
        CoroutineUtils.checkParallelism(parallelism);
        // The value is validated first. A cap at or above SchedulerLimits.maxPoolSize cannot
        // restrict anything, so the unrestricted instance is returned instead of a wrapper.
        if (parallelism >= SchedulerLimits.maxPoolSize) {
            return this;
        }
        return super.limit(parallelism);
    }

    @Override
    public final String toString() {
        return "Dispatchers.IO";
    }
}
