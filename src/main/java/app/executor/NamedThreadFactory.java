/*
 * Creates threads for a pool. Each runnable is wrapped in RunnableWrapper(0, this, runnable) and
 * run on a WrappedThread. Thread names follow "glide-<name>-thread-<n>".
 */
package app.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    /**
     * Thread-safe counter starting at 0, so concurrent newThread calls never reuse a number within
     * one factory.
     */
    public final AtomicInteger threadCount = new AtomicInteger();
    public final ThreadConfig config;
    public final String name;
    public final ThreadPolicy policy;
    public final boolean daemon;

    public NamedThreadFactory(ThreadConfig config, String name, boolean daemon) {
        this.config = config;
        this.name = name;
        // Set to DEFAULT whatever the constructor is given.
        this.policy = ThreadPolicy.DEFAULT;
        this.daemon = daemon;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread wrappedThread = new WrappedThread(new RunnableWrapper(0, this, runnable));
        // The first thread gets suffix 0, then 1, and so on.
        wrappedThread.setName("glide-" + this.name + "-thread-" + this.threadCount.getAndIncrement());
        return wrappedThread;
    }
}
