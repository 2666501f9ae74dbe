/*
 * Holds the scheduler, clock and logger that tracking delayed work needs, plus a pending-work map
 * that starts empty; the shown code only stores these and adds no entries.
 */
package work;

import logging.Logger;
import app.work.Logger2;

import app.multiplex.ComponentAdapter;

import java.util.HashMap;

public final class DelayedWorkTracker {
    public static final String TAG = Logger2.createTag("DelayedWorkTracker");
    public final ComponentAdapter clock;
    public final HashMap pendingWork = new HashMap();
    public final Logger logger;
    public final WorkScheduler scheduler;

    public DelayedWorkTracker(WorkScheduler scheduler, ComponentAdapter clock, Logger logger) {
        this.scheduler = scheduler;
        this.clock = clock;
        this.logger = logger;
    }
}
