/*
 * Hosts ProfileFragment in the container of a toolbar screen, fixing the orientation to portrait
 * on phones while letting tablets rotate. Between onStart and onStop the activity listens to the
 * shared preferences held by AppSettings, and for the pregnancy and nursing keys it passes the
 * change to AppSettings and saves it. Any change seen while listening sets RESULT_OK, so the
 * caller can tell the profile was touched.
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

public class ProfileActivity
        extends AppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {


    private static final String LOG_TAG = com.zalrano.hydrocoach.util.LogTags.makeLogTag(ProfileActivity.class);

    public ProfileActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        MainApplication application = (MainApplication) getApplication();
        application.getTracker(TrackerName.APP_TRACKER);

        setContentView(R.layout.activity_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.preference_root_profile_title));
        // The framework fragment manager is needed here because ProfileFragment extends the
        // framework PreferenceFragment, not an androidx fragment.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new ProfileFragment())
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
        // The home case shares the default branch, so up navigation is left to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        // Registration here is paired with removal in onStop, so changes are only reported while
        // the screen is visible.
        AppSettings.getInstance(this).preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);

        AppSettings.getInstance(this).preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Only these two keys are forwarded and saved here, but every other key still reaches the
        // result below.
        if (s.equals(getString(R.string.is_pregnant_pref_key)) ||
                s.equals(getString(R.string.is_nursing_pref_key))) {
            AppSettings.getInstance(this).onPreferenceChanged(s);
            AppSettings.getInstance(this).save();
        }

        setResult(RESULT_OK);
    }
}
