/*
 * Shows the daily-target settings and listens to the shared settings file. Every change is
 * forwarded to AppSettings, but only a change to the use-current-target key starts the recompute
 * path: it picks a new target, updates the target calculator, then writes that target as the
 * amount of today's latest drink row, or inserts a new row if today has none. The listener is
 * registered in onCreate and removed in onDestroy, so changes are seen for the fragment's whole
 * lifetime.
 */
package com.zalrano.hydrocoach.ui.pref;

import org.joda.time.LocalDate;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.util.Log;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.provider.DrinkContract;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.share.util.schedule.DaySchedule;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.account.UserAccounts;
import com.zalrano.hydrocoach.util.target.IntakeStateCache;
import com.zalrano.hydrocoach.util.target.TargetAmountCalculator;

public class PreferenceDailyTargetFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String TAG = LogTags.tagFor(PreferenceDailyTargetFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the file name before adding the XML so the preferences bind to the shared settings
        // file.
        getPreferenceManager().setSharedPreferencesName(PrefsFileNames.sharedPrefsName(getActivity().getApplicationContext()));
        addPreferencesFromResource(R.xml.preference_daily_target);

        // Pairs with the unregister call in onDestroy; the fragment stays registered on the
        // AppSettings prefs object until then.
        AppSettings.getInstance(getActivity()).prefs.registerOnSharedPreferenceChangeListener(this);
        checkKey(getString(R.string.static_daily_amount_pref_key));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSettings.getInstance(getActivity()).prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every key is forwarded, not just the ones handled below.
        AppSettings.getInstance(getActivity()).notifyChanged(key);
        if (key.equals(getString(R.string.use_current_target_amount_pref_key))) {
            checkKey(key);
            if (key.equals(getString(R.string.use_current_target_amount_pref_key))) {
                int newTarget;
                // With the static option on, the new target is the stored static amount; otherwise
                // it is the amount loaded from IntakeStateCache for today's schedule.
                if (AppSettings.getInstance(getActivity()).useStaticAmount()) {
                    newTarget = AppSettings.getInstance(getActivity()).getStaticAmount();
                } else {
                    newTarget = IntakeStateCache.get().load(getActivity(), UserAccounts.scheduleFor(getActivity(), LocalDate.now())).amount;
                }
                AppSettings appSettings = AppSettings.getInstance(getActivity());
                // Today's schedule is fetched again for each call; weight and rate from the
                // settings are pushed to the calculator first.
                TargetAmountCalculator.setDailyAmount(getActivity(), UserAccounts.scheduleFor(getActivity(), LocalDate.now()), appSettings.getWeight());
                TargetAmountCalculator.setRate(getActivity(), UserAccounts.scheduleFor(getActivity(), LocalDate.now()), appSettings.getRate());

                // The calculated value goes only to the calculator's save calls; the row written
                // below uses newTarget instead.
                int targetUpdate = TargetAmountCalculator.calculate(appSettings.getWeight(), appSettings.getActivityLevel(), appSettings.getStartTime(), appSettings.getEndTime(), appSettings.getLastUpdate());
                TargetAmountCalculator.saveRate(targetUpdate, appSettings.getRate(), appSettings.getLastUpdate());
                TargetAmountCalculator.setDailyAmount(targetUpdate, TargetAmountCalculator.nextTime(getActivity(), System.currentTimeMillis()), appSettings.getLastUpdate());

                DaySchedule today = UserAccounts.scheduleFor(getActivity(), LocalDate.now());
                // The query has no selection, so every row is read and filtered in code. The loop
                // keeps the last row in cursor order whose creation time lies within today's
                // schedule: with rows 3, 7 and 9 where 7 and 9 are today, rowId ends as "9".
                Cursor todaysIntakes = getActivity().getContentResolver().query(DrinkContract.contentUri, null, null, null, null);
                String rowId = "-1";
                boolean hasIntakeToday = false;
                if (todaysIntakes != null) {
                    try {
                        while (todaysIntakes.moveToNext()) {
                            long createdAt = todaysIntakes.getLong(todaysIntakes.getColumnIndex("client_created_at"));
                            if (today.containsTime(createdAt)) {
                                rowId = todaysIntakes.getString(todaysIntakes.getColumnIndex("_id"));
                                hasIntakeToday = true;
                            }
                        }
                    } finally {
                        // Closing in finally releases the cursor even if reading a column throws.
                        todaysIntakes.close();
                    }
                }

                int amount = newTarget;
                ContentValues values = new ContentValues();
                values.put("amount", amount);
                // Writing is_deleted as 0 makes the row count as not deleted whether it is updated
                // or newly inserted.
                values.put("is_deleted", 0);

                // An existing row gets an update timestamp and is matched by its _id; otherwise a
                // new row is inserted with a creation timestamp, which lets the scan above find it
                // later.
                if (hasIntakeToday) {
                    values.put("client_updated_at", System.currentTimeMillis());
                    int rowsUpdated = getActivity().getContentResolver().update(DrinkContract.contentUri,
                            values, "_id=?", new String[]{rowId});
                    Log.i(getClass().getName(), String.format("%s targetAmounts updated", rowsUpdated));
                } else {
                    values.put("client_created_at", System.currentTimeMillis());
                    getActivity().getContentResolver().insert(DrinkContract.contentUri, values);
                }
            }
            // Settings are saved and RESULT_OK is set only for the handled key, telling the
            // calling screen that something changed.
            AppSettings.getInstance(getActivity()).saveSettings();
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    private static void checkKey(String prefKey) {
        if (TextUtils.isEmpty(prefKey)) {
        }
    }
}
