package app.dispatch5;

import kotlin.coroutines.CoroutineContext;

import app.coroutines.ExecutorCoroutineDispatcher;

public abstract class TaskDispatcher extends ExecutorCoroutineDispatcher {

    /** 分发后台任务的调度器 */
    public DispatcherCore scheduler;

    @Override
    public final void dispatch(final CoroutineContext coroutineContext, final Runnable runnable) {
        // Both paths hand the task to the shared scheduler. They differ only in the third
        // argument: 6 here, 2 for yield.
        DispatcherCore.dispatchDefault(this.scheduler, runnable, 6);
    }

    @Override
    public final void dispatchYield(final CoroutineContext coroutineContext, final Runnable runnable) {
        DispatcherCore.dispatchDefault(this.scheduler, runnable, 2);
    }
}
