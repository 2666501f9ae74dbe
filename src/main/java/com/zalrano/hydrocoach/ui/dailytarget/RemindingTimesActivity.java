/*
 * Hosts RemindingTimesFragment below a toolbar, letting tablets rotate while phones stay in
 * portrait. Leaving the screen by the back or up button sets RESULT_OK before the normal handling,
 * so the caller is told to refresh. Its preference callback passes each changed key on to
 * AppSettings. Analytics is told when the activity starts and stops.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;

import com.zalrano.hydrocoach.MainApplication;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.TrackerName;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.util.DeviceUtils;
import com.google.android.gms.analytics.GoogleAnalytics;

public class RemindingTimesActivity
        extends AppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String LOG_TAG = com.zalrano.hydrocoach.util.LogTags.makeLogTag(RemindingTimesActivity.class);

    public RemindingTimesActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        MainApplication application = (MainApplication) getApplication();
        application.getTracker(TrackerName.APP_TRACKER);

        setContentView(R.layout.activity_reminding_times);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.preference_root_reminding_times_title));
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new RemindingTimesFragment())
                .commit();

        if (DeviceUtils.isTablet(this)) {
            //set orientation to automatic landscape and portrait for tablets
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            //orientation portrait for mobile phones
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // There is no break, so after setting the result the home case falls into the
                // default branch and the superclass still handles up navigation.
                setResult(RESULT_OK);
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed, which finishes the activity and
        // delivers the result.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Every key is forwarded without filtering and nothing is saved here, unlike
        // ProfileActivity, which saves pregnancy and nursing changes.
        AppSettings.getInstance(this).onPreferenceChanged(s);
    }
}
