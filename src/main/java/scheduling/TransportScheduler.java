/*
 * Holds the five collaborators a Scheduler works with: an executor, a backend registry, an event
 * store, a work scheduler and an event synchronizer. All are final, so they are fixed at
 * construction for the scheduler's lifetime.
 */
package scheduling;

import transport.SchedulerLog;

import registry.BackendRegistry;

import store.EventStore;

import jobs.WorkScheduler;

import sync.EventSynchronizer;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class TransportScheduler implements Scheduler {
    /**
     * The logger is named after SchedulerLog's class, not this one, so its records appear under
     * that name.
     */
    public static final Logger logger = Logger.getLogger(SchedulerLog.class.getName());
    public final BackendRegistry backendRegistry;
    public final Executor executor;
    public final EventStore eventStore;
    public final WorkScheduler workScheduler;
    public final EventSynchronizer synchronizer;

    public TransportScheduler(Executor executor, BackendRegistry backendRegistry, EventStore eventStore, WorkScheduler workScheduler, EventSynchronizer synchronizer) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.eventStore = eventStore;
        this.workScheduler = workScheduler;
        this.synchronizer = synchronizer;
    }
}
