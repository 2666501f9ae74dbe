package com.zalrano.hydrocoach.services;

import weather.WeatherSync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.bumptech.glide.HydroCoachUtils;

import logging.ErrorLogger;

import app.multiplex.ComponentAdapter;

public class WeatherForecastOfTodayService extends Service {
    public WeatherSync forecastTask;

    public WeatherForecastOfTodayService() {
        this.forecastTask = null;
    }

    @Override
    public final void onDestroy() {
        // Resets a forecast sync still held when the service is destroyed.
        if(this.forecastTask != null) this.forecastTask.reset();
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if(intent == null || TextUtils.isEmpty(intent.getAction()) ||
                !intent.getAction().equals("weather.action.sync")) {
            this.stopSelf(startId);
            return START_NOT_STICKY;
        }
        // Sync is skipped when its tag is not enabled or HydroCoachUtils.isProVersionInstalled returns true.
        if(!ErrorLogger.isEnabled(this.getApplicationContext(), "WeatherSync223344") ||
                HydroCoachUtils.isProVersionInstalled(this.getApplicationContext())) {
            this.stopSelf(startId);
            return START_NOT_STICKY;
        }
        // A sync still running goes on and stops the service with this latest start id when it
        // ends; otherwise the same task object is reused across starts.
        if(this.forecastTask != null && this.forecastTask.running) {
            this.forecastTask.payload = startId;
            return START_NOT_STICKY;
        }
        if(this.forecastTask == null) this.forecastTask = new WeatherSync();
        // The start id goes to the task because this method returns before the sync ends.
        this.forecastTask.start(this.getApplicationContext(), startId, new ComponentAdapter(this, 25));
        return START_NOT_STICKY;
    }

    @Override
    public final void onStart(Intent intent, int startId) {
        // The deprecated onStart forwards here so both entry points share the same checks.
        this.onStartCommand(intent, 1, startId);
    }
}
