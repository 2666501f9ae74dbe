/*
 * JobCallback that holds one running job's service and parameters, and reports that job as
 * finished when onJobDone is called.
 */
package updates;

import android.app.job.JobParameters;
import android.app.job.JobService;

import jobs.JobCallback;

/** Finishes the update-all job (PeripheryUpdateAllJobService) once its periphery update is done. */
public final class UpdateAllCallback implements JobCallback {
    public final JobService service;
    public final JobParameters params;
    public final int kind;
    /** Passed to jobFinished as wantsReschedule. */
    public final boolean reschedule;

    public UpdateAllCallback(JobService service, JobParameters params, int kind, boolean reschedule) {
        this.service = service;
        this.params = params;
        this.kind = kind;
        this.reschedule = reschedule;
    }

    @Override
    public void onJobDone() {
        // Until this call the platform treats the job as still running. reschedule asks it to run
        // the job again.
        service.jobFinished(params, reschedule);
    }
}
