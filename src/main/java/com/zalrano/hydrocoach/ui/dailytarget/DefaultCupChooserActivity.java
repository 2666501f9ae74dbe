/*
 * Lets the user pick the default cup from a single-select cup chooser fragment and writes the
 * choice to account preferences when the screen is left. The fragment reports checks through
 * onCupChecked, which only records the id and amount in fields. On up-navigation or back, save()
 * compares them with the stored values, persists whatever changed and sets the activity result, so
 * the caller learns whether anything was written.
 */
package com.zalrano.hydrocoach.ui.dailytarget;

import android.app.Activity;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.zalrano.hydrocoach.MainApplication;
import com.zalrano.hydrocoach.TrackerName;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.preferences.AccountPreferences;
import com.zalrano.hydrocoach.util.LogUtils;

public class DefaultCupChooserActivity extends AppCompatActivity implements CupChooserFragment.CupChooserListener {
    private static final String TAG = LogUtils.makeLogTag(DefaultCupChooserActivity.class);

    /**
     * Both fields stay -1 until the fragment reports a checked cup; save() treats -1 as no
     * selection and leaves the stored value alone.
     */
    private int mSelectedCupId = -1;
    private int mSelectedCupAmount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((MainApplication) getApplication()).getTracker(TrackerName.APP_TRACKER);

        setContentView(R.layout.activity_default_cup_chooser);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The stored default cup id is kept as a string and parsed here to preselect that cup, so
        // it must hold a decimal integer or Integer.valueOf throws.
        CupChooserFragment f = CupChooserFragment.newSingleSelectInstance(Integer.valueOf(AccountPreferences.getInstance(this).getDefaultCupSizeId()), false, false);

        getSupportFragmentManager().beginTransaction().replace(R.id.activity_default_cup_chooser_fragment_container, f).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Saving runs before the superclass handles the home item, so the result set in
                // save() is already in place.
                save();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onCupChecked(int id, int amount, boolean isPremiumOnly) {
        mSelectedCupAmount = amount;
        mSelectedCupId = id;
    }

    @Override
    public void onCupUnchecked(int id, int amount, boolean isPremiumOnly) {
    }

    @Override
    public void onBackPressed() {
        save();
        super.onBackPressed();
    }

    private void save() {
        // check if the amount changed and save it
        int result = Activity.RESULT_CANCELED;

        // Amount and id are checked separately: a change in either one alone yields RESULT_OK, and
        // if neither differs, or no cup was checked, the result stays RESULT_CANCELED.
        if (mSelectedCupAmount != -1 &&
                mSelectedCupAmount != AccountPreferences.getInstance(this).getDefaultCupSizeAmount()) {
            AccountPreferences.getInstance(this).setDefaultCupSizeAmount(mSelectedCupAmount, true);
            result = Activity.RESULT_OK;
        }

        //check if the id changed and save
        if (mSelectedCupId != -1 &&
                !String.valueOf(mSelectedCupId).equals(AccountPreferences.getInstance(this).getDefaultCupSizeId())) {
            AccountPreferences.getInstance(this).setDefaultCupSizeId(String.valueOf(mSelectedCupId), true);

            result = Activity.RESULT_OK;
        }

        setResult(result);
    }
}
