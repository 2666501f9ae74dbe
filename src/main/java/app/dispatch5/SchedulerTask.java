/*
 * Base for scheduler work items: a mutable time value plus a blocking flag.
 */
package app.dispatch5;

public abstract class SchedulerTask implements Runnable {
    public long time;
    public boolean blocking;

    public SchedulerTask(long time, boolean blocking) {
        this.time = time;
        this.blocking = blocking;
    }
}
