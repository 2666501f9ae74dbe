/*
 * Job that runs today's weather sync. It returns false at once when the WeatherSync22 tag is not
 * enabled or HydroCoachUtils.isProVersionInstalled returns true. Otherwise it starts a reused
 * WeatherSync task and passes it a DelegatingHolder built from this service.
 */
package com.zalrano.hydrocoach.services;

import weather.WeatherSync;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.bumptech.glide.HydroCoachUtils;

import logging.ErrorLogger;

import app.handlers.DelegatingHolder;

@SuppressLint("SpecifyJobSchedulerIdRange")
public class WeatherForecastOfTodaySyncJobService extends JobService {
    public WeatherForecastOfTodaySyncJobService() {
        super();
        this.forecastTask = null;
    }

    public WeatherSync forecastTask;

    @Override
    public final boolean onStartJob(JobParameters params) {
        if(!ErrorLogger.isEnabled(this.getApplicationContext(), "WeatherSync22") ||
                HydroCoachUtils.isProVersionInstalled(this.getApplicationContext())) {
            return false;
        }
        if(this.forecastTask != null && this.forecastTask.running) return false;
        if(this.forecastTask == null) this.forecastTask = new WeatherSync();
        this.forecastTask.start(this.getApplicationContext(), params, new DelegatingHolder(this, 29));
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        boolean restartWorker = false;
        // The task is reset only when params is null or the job id is 76854. The method returns
        // false in both cases, so the stopped job is not rescheduled.
        if(params != null && params.getJobId() != 76854) {
            restartWorker = false;
        } else {
            if(this.forecastTask != null) this.forecastTask.reset();
        }
        return restartWorker;
    }
}
