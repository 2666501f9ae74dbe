package app.dispatch5;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.scheduling.CoroutineScheduler;

public abstract class TaskDispatcher extends ExecutorCoroutineDispatcher {

    /** 分发后台任务的调度器 */
    public CoroutineScheduler scheduler;

    @Override
    public final void dispatch(final CoroutineContext coroutineContext, final Runnable runnable) {
        // Both paths hand the task to the shared scheduler. They differ only in the last
        // argument: false here, true for yield.
        this.scheduler.dispatch(runnable, false, false);
    }

    @Override
    public final void dispatchYield(final CoroutineContext coroutineContext, final Runnable runnable) {
        this.scheduler.dispatch(runnable, false, true);
    }
}
