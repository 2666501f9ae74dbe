/*
 * A single-method callback; ReminderTaskCallback implements it to end its job.
 */
package jobs;

/** Told when the work a job service started is done, so the service can finish the job. */
public interface JobCallback {
    void onJobDone();
}
