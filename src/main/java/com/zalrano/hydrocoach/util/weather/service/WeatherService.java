/*
 * Runs on the IntentService worker thread and, after a chain of early-return checks, fetches
 * weather for the time carried in the intent, then uses its temperature to recompute the day's
 * drinking target. The request goes into the shared Volley queue, and this thread blocks on a
 * RequestFuture for up to five seconds. On success it resets the retry counter, cancels any
 * pending retry, stores the weather, recomputes the target and, when the new target differs from a
 * freshly built state, saves both the state and the weather in AppSettings. On failure it
 * reschedules itself through ReminderScheduler and counts the attempts in AppSettings.
 */
package com.zalrano.hydrocoach.util.weather.service;

import org.joda.time.LocalDate;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.toolbox.RequestFuture;
import com.zalrano.hydrocoach.blog.network.BlogRequestManager;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.sync.NetworkUtil;
import com.zalrano.hydrocoach.util.NotificationGate;
import com.zalrano.hydrocoach.util.LanguageUtils;
import com.zalrano.hydrocoach.util.ReminderScheduler;
import com.zalrano.hydrocoach.util.account.UserAccounts;
import com.zalrano.hydrocoach.util.target.IntakeState;
import com.zalrano.hydrocoach.util.target.IntakeStateCache;
import com.zalrano.hydrocoach.util.target.TargetAmountCalculator;
import com.zalrano.hydrocoach.util.weather.WeatherApi;
import com.zalrano.hydrocoach.util.weather.model.WeatherData;
import com.zalrano.hydrocoach.util.weather.model.WeatherResponse;
import com.zalrano.hydrocoach.util.weather.request.WeatherRequest;
import com.google.firebase.crash.FirebaseCrash;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class WeatherService extends IntentService {

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Each of these checks returns silently and schedules no retry, so a run skipped here is
        // not repeated by this method.
        if ( ! NotificationGate.isAllowed(this.getApplicationContext())) {
            return;
        }
        if ( ! NetworkUtil.isOnline(this.getApplicationContext())) {
            return;
        }

        if (intent == null) {
            return;
        }
        // The run stops when the package with this exact name is installed on the device.
        if (LanguageUtils.isPackageInstalled(this.getApplicationContext(), "com.zalrano.hydrocoach.pro")) {
            return;
        }
        if (intent.getExtras() == null) {
            return;
        }
        if ( ! AppSettings.get(this.getApplicationContext()).isWeatherEnabled()) {
            return;
        }
        // Extras can be present without this key, and then the current time is used.
        long scheduledForDateInMillis = intent.getLongExtra("com.zalrano.hydrocoach.EXTRA_WEATHER_TIME", System.currentTimeMillis());

        // The location comes from the weather stored for the present moment, not for the scheduled
        // time, and the request is built from it, so an invalid entry or one without a location
        // ends the run.
        WeatherData currentWeather = TargetAmountCalculator.currentWeather(this.getApplicationContext(), System.currentTimeMillis());
        if ( ! currentWeather.valid) {
            return;
        }
        if (currentWeather.location == null) {
            return;
        }
        // The future is passed as both the success and the error listener, so either outcome
        // completes the get() below. A Volley error arrives as an ExecutionException.
        RequestFuture<WeatherResponse> future = RequestFuture.newFuture();
        WeatherRequest request = WeatherApi.request(
                this.getApplicationContext(),
                currentWeather.location,
                scheduledForDateInMillis,
                future,
                future
        );
        BlogRequestManager.getInstance(this.getApplicationContext()).enqueue(request);
        try {
            // This blocking wait is acceptable because onHandleIntent runs off the main thread.
            // After five seconds it throws TimeoutException, which leads into the retry branch.
            WeatherResponse weatherResponse = future.get(5, TimeUnit.SECONDS);

            // Resetting the counter here means the next failure starts a new series of three
            // retries.
            AppSettings.get(this.getApplicationContext()).setWeatherRetries(0);
            ReminderScheduler.cancel(this.getApplicationContext());

            TargetAmountCalculator.storeWeather(this.getApplicationContext(),
                    UserAccounts.of(this.getApplicationContext(), new LocalDate(scheduledForDateInMillis)),
                    weatherResponse.temperature,
                    weatherResponse.condition,
                    true,
                    currentWeather.timestamp,
                    currentWeather.location,
                    currentWeather.icon,
                    false);
            // The first state is loaded for the scheduled date and is the one that gets modified.
            // The second is built for today and serves only as the baseline for the amount
            // comparison below.
            IntakeState intakeState = IntakeStateCache.getInstance().load(this.getApplicationContext(), UserAccounts.of(this.getApplicationContext(), new LocalDate(scheduledForDateInMillis)));
            IntakeState updatedState = new IntakeState(this.getApplicationContext(), UserAccounts.of(this.getApplicationContext(), new LocalDate()));

            // These changes reach the day's stored state only through updateState when auto-fill
            // is on; otherwise they stay on this object.
            intakeState.temperature = weatherResponse.temperature;
            intakeState.manual = false;
            // The new target is derived from the state's cup id, the fetched temperature and the
            // user's hydration factor.
            intakeState.setTargetAmount(TargetAmountCalculator.targetFor(
                    intakeState.cupId, weatherResponse.temperature,
                    AppSettings.get(this.getApplicationContext()).getHydrationFactor()));
            if (AppSettings.get(this.getApplicationContext()).isAutoFill()) {
                TargetAmountCalculator.updateState(this.getApplicationContext(),
                        UserAccounts.of(this.getApplicationContext(), new LocalDate(scheduledForDateInMillis)),
                        intakeState);
                IntakeStateCache.getInstance().refresh(UserAccounts.of(this.getApplicationContext(), new LocalDate(scheduledForDateInMillis)));
            }
            // The state and the weather are saved only when the recomputed amount differs from the
            // baseline, and then the weather-updated flag is raised as well.
            if (updatedState.amount != intakeState.amount) {
                AppSettings.get(this.getApplicationContext()).setWeatherUpdated(true);
                AppSettings.get(this.getApplicationContext()).saveIntakeState(intakeState);

                // The cache keeps the weather read before the request. The saved record combines
                // the new temperature and condition with that earlier timestamp, location, country
                // and icon.
                AppSettings.get(this.getApplicationContext()).setCachedWeather(currentWeather);
                AppSettings.get(this.getApplicationContext()).saveWeather(new WeatherData(
                        weatherResponse.temperature,
                        weatherResponse.condition,
                        true,
                        currentWeather.timestamp,
                        currentWeather.location,
                        currentWeather.country,
                        currentWeather.icon
                ));
            }
        } catch (InterruptedException | TimeoutException | ExecutionException e) {
            FirebaseCrash.log("Weather request failed - retry: " + AppSettings.get(this.getApplicationContext()).getWeatherRetries());
            FirebaseCrash.report(e);
            // retry in five minutes, at most three times
            if (AppSettings.get(this.getApplicationContext()).getWeatherRetries() < 3) {
                AppSettings.get(this.getApplicationContext()).setWeatherRetries(AppSettings.get(this.getApplicationContext()).getWeatherRetries() + 1);
                ReminderScheduler.schedule(this.getApplicationContext(), System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5));
                return;
            }
            AppSettings.get(this.getApplicationContext()).setWeatherRetries(0);
            ReminderScheduler.cancel(this.getApplicationContext());
        }
    }

    /**
     * IntentService uses this name for its worker thread. The system needs a no-argument
     * constructor to create the service.
     */
    public WeatherService() {
        super("WeatherService");
    }
}
