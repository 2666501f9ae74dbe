/*
 * Screen for logging one drink on a diary day, either by picking a cup size in the hosted
 * CupSizesFragment or by typing a custom size into the toolbar search field. onCreate works out
 * the day, the caller flag and any chosen drink time from the intent or saved state, and
 * onSaveInstanceState writes the same keys back. A typed size comes back as an ACTION_SEARCH
 * intent and is checked, then InsertTask stores a custom cup size if needed and the drink log off
 * the main thread. The task returns the new log id as the activity result, refreshes widgets and
 * finishes. Picked colour, picked time and unit type are held in fields and read when the rows are
 * built.
 */
package com.zalrano.hydrocoach.ui;

import android.app.Activity;
import android.app.SearchManager;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zalrano.hydrocoach.MainApplication;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.TrackerName;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.provider.HydrocoachContract;
import com.zalrano.hydrocoach.util.AdUtils;
import com.zalrano.hydrocoach.util.ConstUtils;
import com.zalrano.hydrocoach.util.DialogUtils;
import com.zalrano.hydrocoach.util.FormatUtils;
import com.zalrano.hydrocoach.util.InterstitialUtils;
import com.zalrano.hydrocoach.util.LogUtils;
import com.zalrano.hydrocoach.util.UIUtils;
import com.zalrano.hydrocoach.util.UnitUtils;
import com.zalrano.hydrocoach.util.WidgetUtils;
import com.zalrano.hydrocoach.util.diaryday.DiaryDay;
import com.zalrano.hydrocoach.util.diaryday.DiaryDayUtils;
import com.zalrano.hydrocoach.util.hydration.HydrationUtils;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.Calendar;

public class DrinkActivity extends AppCompatActivity implements ColorPickerDialog.ColorPickerDialogListener, AdUtils.AdUtilsListener {
    public final static String EXTRA_IS_CALLER_FROM_OUTSIDE = "is_caller_from_outside";
    public final static String EXTRA_DAY = "extra_day";
    public final static String EXTRA_NEW_DRINK_LOG_ID = "extra_new_drink_log";
    /**
     * Time chosen in the time picker, written to the log only while isTimeChanged is true; it
     * starts at the same sentinel used for a missing day extra.
     */
    public long drinkTime = -5364666000000L;
    private final static String TAG = LogUtils.makeLogTag(DrinkActivity.class);
    SearchView mSearchView;
    TextView mTxtDrinkTime;
    public boolean isTimeChanged = false;
    private int mChosenColor;
    public DiaryDay mDay;
    private boolean mIsCallerFromOutside = false;
    private CupSizesFragment mCupSizeFragment;
    private AdUtils mAdUtils;
    /**
     * Static, so the value is shared by every instance and survives between launches; onCreate
     * overwrites it only when a default unit type is stored. A value of 2 is handled as fluid
     * ounces throughout this class, and anything else as metric.
     */
    static int mCurrentUnits = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        MainApplication application = (MainApplication) getApplication();
        application.getTracker(TrackerName.APP_TRACKER);

        setContentView(R.layout.activity_drink);

        mTxtDrinkTime = (TextView) findViewById(R.id.txt_drink_time);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final int colorChosenCup = AccountPreferences.getInstance(this).getChosenCupColor();
        // -1 means no colour has been saved, so the default cup colour from resources is used
        // instead.
        if (colorChosenCup == -1) {
            //set from resource
            mChosenColor = ConstUtils.getDefaultCupColor(DrinkActivity.this);
        } else {
            mChosenColor = colorChosenCup;
        }

        if (UIUtils.isTablet(this)) {
            // Tablets follow the sensor, phones stay in portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The interstitial helper gets the content view and this class name, and its shown and
        // closed callbacks come back to this activity through setAdListener.
        mAdUtils = AdUtils.getInstance(this,
                getWindow().getDecorView().findViewById(android.R.id.content),
                InterstitialUtils.handleDrinkActivity(this),
                getClass().getSimpleName());

        mAdUtils.setAdListener(this);

        mAdUtils.onCreate();

        if (AccountPreferences.getInstance(this).getDefaultUnitTypeId() != -1) {
            mCurrentUnits = AccountPreferences.getInstance(this).getDefaultUnitTypeId();
        }

        // A fresh start reads the intent extras, while a recreation restores the values written by
        // onSaveInstanceState under the same keys. A missing day or the sentinel value falls back
        // to the diary day that contains the current time.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                long day = extras.getLong(EXTRA_DAY, -5364666000000L);
                if (day == -5364666000000L) {
                    mDay = DiaryDayUtils.getDiaryDayByDateTime(this, System.currentTimeMillis());
                } else {
                    mDay = new DiaryDay(this, day);
                }

                mIsCallerFromOutside = extras.getBoolean(EXTRA_IS_CALLER_FROM_OUTSIDE, false);
            } else {
                mDay = DiaryDayUtils.getDiaryDayByDateTime(this, System.currentTimeMillis());
                // With no extras at all, the launch is treated as coming from outside, which
                // selects the plain insert URI in insertNewDrink.
                mIsCallerFromOutside = true;
            }
        } else {
            long day = savedInstanceState.getLong(EXTRA_DAY, -5364666000000L);
            if (day == -5364666000000L) {
                mDay = DiaryDayUtils.getDiaryDayByDateTime(this, System.currentTimeMillis());
            } else {
                mDay = new DiaryDay(this, day);
            }

            mIsCallerFromOutside = savedInstanceState.getBoolean(EXTRA_IS_CALLER_FROM_OUTSIDE, false);
            isTimeChanged = savedInstanceState.getBoolean("is_time_changed", false);
            drinkTime = savedInstanceState.getLong("drink_time", drinkTime);
        }

        // The header line appears when a time was picked or when logging to a day other than today.
        if (isTimeChanged) {
            mTxtDrinkTime.setText(getString(R.string.txt_drink_time) + FormatUtils.formatDateTimeString(drinkTime, getApplicationContext()));
            mTxtDrinkTime.setVisibility(View.VISIBLE);
        } else if (!mDay.isToday()) {
            mTxtDrinkTime.setText(getString(R.string.txt_drink_time) + FormatUtils.formatDayHeader(mDay, getApplicationContext()));
            mTxtDrinkTime.setVisibility(View.VISIBLE);
        } else {
            mTxtDrinkTime.setVisibility(View.GONE);
        }

        // The fragment is replaced on every onCreate, recreation included, so mCupSizeFragment
        // always points at the instance that onColorPicked and the interstitial callbacks update.
        mCupSizeFragment = CupSizesFragment.newInstance(mDay.getDay(), mIsCallerFromOutside);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, mCupSizeFragment).commit();
        findViewById(R.id.cupsize_grid_holder).requestFocus();
        // A search intent that started the activity is handled here; later ones arrive through
        // onNewIntent.
        handleIntent(getIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_drink, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Searchable info ties the SearchView to this component, so a submitted query comes back
        // as an ACTION_SEARCH intent and not through onQueryTextSubmit, which returns false.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);
        int length;
        String unit;
        // Fluid ounces allow three digits and other units four, and the same unit symbol fills the
        // query hint.
        if (mCurrentUnits == 2) {
            length = 3;
            unit = "fl. oz";
        } else {
            length = 4;
            unit = UnitUtils.METRIC_VOLUME_SYMBOLS[1];
        }

        mSearchView.setQueryHint(String.format(getApplicationContext().getResources().getString(R.string.custom_size_hint), unit));

        final int maxLength = length;
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Input longer than the limit is cut back, for example "12345" typed in metric
                // becomes "1234".
                if (newText.length() > maxLength) {
                    mSearchView.setQuery(newText.substring(0, maxLength), false);
                }
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent in step with the newest intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Get the intent, verify the action and get the query
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            ValidateAndInsertNewCupSize(query);
        }
    }

    /**
     * Integer.parseInt reads the query. Zero or a negative value clears the search field and shows
     * an info dialog, and any positive size goes to InsertTask so the database work runs off the
     * main thread.
     */
    public void ValidateAndInsertNewCupSize(String query) {
        final int newCupSize = Integer.parseInt(query);
        if (newCupSize <= 0) {
            if (mSearchView != null) {
                mSearchView.setQuery("", false);
                mSearchView.clearFocus();
            }
            DialogUtils.showInfoDialog(this, getString(R.string.sorry), getString(R.string.validation_positive_only));
        } else {
            new InsertTask().execute((Integer) newCupSize);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_colorpicker:
                showColorPickerDialog();
                return true;
            case R.id.menu_timepicker:
                // The current time of day gives the picker its starting value and is compared with
                // the picked time afterwards.
                final Calendar c = Calendar.getInstance();

                TimePickerDialog timePickerDialog;
                timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                        // The picked hour and minute are placed on the calendar date of mDay, with
                        // seconds and milliseconds cleared.
                        Calendar newTime = Calendar.getInstance();
                        newTime.setTimeInMillis(mDay.getDay());
                        newTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        newTime.set(Calendar.MINUTE, minute);
                        newTime.set(Calendar.SECOND, 0);
                        newTime.set(Calendar.MILLISECOND, 0);

                        // A time earlier than the diary day's start belongs to the following
                        // calendar date. For example, if the day starts at 04:00 on that date,
                        // picking 02:00 moves the stored time one day ahead.
                        if (newTime.getTimeInMillis() < mDay.getDiaryDayStartTime()) {
                            newTime.add(Calendar.DATE, 1);
                        }

                        drinkTime = newTime.getTimeInMillis();

                        // Picking the current hour and minute does not set isTimeChanged, so the
                        // insert uses the normal now-based time. Off today the header still shows
                        // the picked time.
                        if (c.get(Calendar.HOUR_OF_DAY) == newTime.get(Calendar.HOUR_OF_DAY) &&
                                c.get(Calendar.MINUTE) == newTime.get(Calendar.MINUTE)) {

                            if (mDay.isToday()) {
                                mTxtDrinkTime.setVisibility(View.GONE);
                            } else {
                                mTxtDrinkTime.setText(getString(R.string.txt_drink_time) + FormatUtils.formatDateTimeString(newTime.getTimeInMillis(), getApplicationContext()));
                                mTxtDrinkTime.setVisibility(View.VISIBLE);
                            }

                        } else {
                            mTxtDrinkTime.setText(getString(R.string.txt_drink_time) + FormatUtils.formatDateTimeString(newTime.getTimeInMillis(), getApplicationContext()));
                            mTxtDrinkTime.setVisibility(View.VISIBLE);

                            isTimeChanged = true;
                        }
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(getApplicationContext()));
                timePickerDialog.setCancelable(true);
                timePickerDialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four values are the ones onCreate reads back when savedInstanceState is not null.
        outState.putLong(EXTRA_DAY, mDay.getDay());
        outState.putBoolean(EXTRA_IS_CALLER_FROM_OUTSIDE, mIsCallerFromOutside);
        outState.putBoolean("is_time_changed", isTimeChanged);
        outState.putLong("drink_time", drinkTime);
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdUtils.onResume();
    }

    @Override
    public void onPause() {
        // The ad helper is paused before super.onPause and destroyed before super.onDestroy.
        mAdUtils.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onDestroy() {
        mAdUtils.onDestroy();
        super.onDestroy();
    }

    /**
     * The colour is kept for new drink logs, saved as the preferred cup colour and passed to the
     * fragment so the grid redraws in it.
     */
    @Override
    public void onColorPicked(int color) {
        mChosenColor = color;
        AccountPreferences.getInstance(this).setChosenCupColor(color);
        mCupSizeFragment.changeColor(color);
    }

    private void showColorPickerDialog() {
        FragmentManager fm = getSupportFragmentManager();
        ColorPickerDialog dialog = new ColorPickerDialog();
        dialog.show(fm, "fragment_pick_color");
    }

    /**
     * Runs on InsertTask's background thread. Sizes given in fluid ounces are converted to ml
     * before saving. The returned id is parsed from the URI that the content resolver hands back.
     */
    final int insertNewDrink(int newDrinkSize) {
        if (mCurrentUnits == 2) {
            // Drinklogs are saved in ml (metric) format
            newDrinkSize = UnitUtils.MetricUnits.getMlFromFloz(newDrinkSize);
        }

        ContentValues values = new ContentValues();

        values.put("amount", newDrinkSize);
        values.put("is_deleted", false);
        values.put("client_created_at", System.currentTimeMillis());
        values.put("color", mChosenColor);

        // The intake time follows a fixed order: a picked time first, then the current time for
        // today, and otherwise the current time of day moved onto mDay's date.
        if (isTimeChanged) {
            values.put("intake_date_time", drinkTime);
        } else {
            if (mDay.isToday()) {
                values.put("intake_date_time", System.currentTimeMillis());
            } else {
                final Calendar newDay = Calendar.getInstance();
                newDay.setTimeInMillis(mDay.getDay());

                // The local Calendar named drinkTime hides the field of the same name. For
                // example, logging at 14:30 against an earlier diary day stores 14:30 on that
                // day's year and day of year.
                final Calendar drinkTime = Calendar.getInstance();
                drinkTime.setTimeInMillis(System.currentTimeMillis());
                drinkTime.set(Calendar.YEAR, newDay.get(Calendar.YEAR));
                drinkTime.set(Calendar.DAY_OF_YEAR, newDay.get(Calendar.DAY_OF_YEAR));

                values.put("intake_date_time", drinkTime.getTimeInMillis());
            }
        }

        Uri uri = null;
        // Launches from inside use the URI with the suppress-observer parameter added, while
        // outside launches insert through the plain drink log URI.
        if (mIsCallerFromOutside) {
            uri = getContentResolver().insert(HydrocoachContract.DrinkLogs.CONTENT_URI, values);
        } else {
            uri = getContentResolver().insert(HydrocoachContract.addSuppressObserverCallParameter(HydrocoachContract.DrinkLogs.CONTENT_URI), values);
        }

        return Integer.parseInt(HydrocoachContract.DrinkLogs.getDrinkLogId(uri));
    }

    /**
     * The amount is stored in ml, while unit_type_id keeps the unit the user typed in. An
     * SQLException is logged and not rethrown, so the drink log is still inserted afterwards.
     */
    final void insertNewCupSize(int newCupSize) {
        if (mCurrentUnits == 2) {
            // Cup sizes are saved in ml (metric) format
            newCupSize = UnitUtils.MetricUnits.getMlFromFloz(newCupSize);
        }

        ContentValues values = new ContentValues();
        values.put("amount", newCupSize);
        values.put("unit_type_id", mCurrentUnits);
        values.put("is_standard", false);
        values.put("is_deleted", false);
        values.put("client_created_at", System.currentTimeMillis());

        try {
            getContentResolver().insert(HydrocoachContract.CupSizes.CONTENT_URI, values);
        } catch (SQLException e) {
            LogUtils.LOGE(getApplicationContext(), TAG, "Insert Cupsize failed", e.getMessage(), e);
        }
    }

    @Override
    public void onInterstitialShown() {
        // The cup grid is disabled while an interstitial is on screen and enabled again when it
        // closes. The null checks cover callbacks that come before the fragment field is set.
        if (mCupSizeFragment != null) {
            mCupSizeFragment.setGridViewEnabled(false);
        }
    }

    @Override
    public void onInterstitialClosed() {
        if (mCupSizeFragment != null) {
            mCupSizeFragment.setGridViewEnabled(true);
        }
    }


    class InsertTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected Integer doInBackground(Integer... params) {
            final int newCupSize = params[0];
            // A custom cup size row is added only when the typed size is not one of the standard
            // sizes for the current units. The drink is logged in either case, using the same size
            // as typed.
            if (!HydrationUtils.isCupSizeStandard(DrinkActivity.this, mCurrentUnits, newCupSize)) {
                // insert custom cup size
                insertNewCupSize(newCupSize);
            }
            // Insert drink
            return insertNewDrink(newCupSize);
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Done with saving, return the new rowId to the calling activity
            final Intent data = new Intent();
            // The new drink log id goes back with RESULT_OK, widgets are refreshed, and finish
            // closes the screen.
            data.putExtra(EXTRA_NEW_DRINK_LOG_ID, result);
            setResult(Activity.RESULT_OK, data);

            //update widgets
            WidgetUtils.pushUpdate(getApplicationContext());

            finish();
        }
    }
}
