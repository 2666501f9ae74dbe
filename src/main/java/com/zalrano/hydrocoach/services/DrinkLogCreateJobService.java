/*
 * Runs the drink-log creation scheduled by NotificationActionReceiver. It rebuilds a
 * CREATE_DRINK_LOG intent from the job's transient extras and hands it to a DrinkLogCrud task,
 * which calls jobFinished when done. onStopJob releases the task, drops it and returns true to ask
 * for a reschedule.
 */
package com.zalrano.hydrocoach.services;

import app.widget.intent.DrinkLogCrud;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Bundle;


@SuppressLint("SpecifyJobSchedulerIdRange")
public class DrinkLogCreateJobService extends JobService {
    public DrinkLogCreateJobService() {
        super();
    }

    public DrinkLogCrud crudTask = null;

    @Override
    public final boolean onStartJob(JobParameters params) {
        // A start while the previous task is still running is declined, and returning false tells
        // the system this run is already finished.
        if(crudTask != null && crudTask.isStarted) return false;
        Bundle transientExtras = params.getTransientExtras();
        if(transientExtras.containsKey("drinklogcrud.dodboperation")) {
            Intent log = new Intent();
            log.setAction("hydrocoach.action.CREATE_DRINK_LOG");
            log.putExtras(transientExtras);
            (crudTask = new DrinkLogCrud(log)).start(getApplicationContext(), "DrinkLogCrudJobService",
                    () -> jobFinished(params, false));
            return true;
        }
        return false;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        if(crudTask != null) {
            crudTask.release();
            crudTask.callback = null;
            crudTask = null;
        }
        return true;
    }
}
