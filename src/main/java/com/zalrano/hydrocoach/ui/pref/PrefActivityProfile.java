/*
 * Hosts one profile settings fragment under a toolbar and acts as its SettingsHost. onCreate reads
 * a caller code and a day from the launch intent extras, falling back to defaults, then calls
 * onSyncReady. onAccessChecked later builds a ProfilePrefFragment with the day in its arguments
 * and commits it into the container under the tag "PrefFragmentProfile". Every later lookup
 * (database snapshots, activity results, new intents) finds the fragment by that same tag, so the
 * tag used at commit and at lookup must stay equal. Back, home and the up arrow each just finish
 * the activity.
 */
package com.zalrano.hydrocoach.ui.pref;

import app.prefs.ProfilePrefFragment;
import app.prefs.SettingsHost;
import app.prefs.SettingsPageContract;

import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseUser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.BaseActivity;
import com.zalrano.hydrocoach.ui.uicomponents.ProgressView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.common.util.concurrent.ThemeHelpers;

import g6.EnumMappers;

import com.google.firebase.database.DataSnapshot;

import util.ValueUtils;

import base.CoreActivity;

public class PrefActivityProfile extends BaseActivity implements SettingsHost
{

    public final static String TAG = ValueUtils.makeLogTag("PrefActivityProfile");
    private final static String CALLER = "pref.profile.caller";
    /**
     * The same key carries the day in the launch intent extras and in the fragment's arguments.
     */
    private final static String DAY = "pref.profile.day";
    /**
     * Holds the unknown code until onCreate reads the CALLER extra.
     */
    public int caller = EnumMappers.UNKNOWN_ERROR_CODE;
    /**
     * Default day, reused when there are no extras and when the DAY extra is missing.
     */
    public long day = -5364666000000L;
    public ProgressView progressView = null;

    public PrefActivityProfile()
    {
        super("PrefActivityProfile");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pref_profile);
        CoreActivity.applyInsets((CoordinatorLayout) findViewById(R.id.coordinator), false, (AppBarLayout) findViewById(R.id.appbarlayout), null);
        progressView = (ProgressView) findViewById(R.id.progressView);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The tint and the up arrow are applied only when setSupportActionBar actually produced an
        // action bar.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ThemeHelpers.tintToolbarIcons(this, toolbar);
        }
        // The launch intent is kept across recreation, so a recreated activity keeps the
        // caller and day it was first given.
        Bundle arguments = null;
        // Extras are used only when both the intent and its extras bundle exist; otherwise both
        // fields go back to their defaults.
        if (getIntent() != null && getIntent().getExtras() != null) arguments = getIntent().getExtras();
        if (arguments == null)
        {
            caller = EnumMappers.UNKNOWN_ERROR_CODE;
            day = -5364666000000L;
        }
        else
        {
            // A missing CALLER extra reads as -1 and goes through toErrorValue like any other
            // code.
            caller = EnumMappers.toErrorValue(arguments.getInt(CALLER, -1));
            day = arguments.getLong(DAY, -5364666000000L);
        }
        // Runs only after caller and day are set, so anything it starts sees the launch values.
        onSyncReady();
    }

    @Override
    public final void setTitle(String title)
    {
        // Without an action bar the title is dropped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Called on every resume, not only the first.
        onIntroReady();
    }

    @Override
    public final void onAccessChecked()
    {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Uses the day read in onCreate, so onAccessChecked must come after it.
        long day = this.day;
        Fragment prefFragment = new ProfilePrefFragment();
        Bundle args = new Bundle();
        args.putLong(DAY, day);
        prefFragment.setArguments(args);
        // replace rather than add, so a repeated call still leaves exactly one fragment under the
        // tag that getPrefFragment searches for.
        transaction.replace(R.id.container, prefFragment, "PrefFragmentProfile");
        transaction.commit();
    }

    @Override
    public final void finishHost()
    {
        // Only sets the result; the activity stays open until back or home finishes it.
        setResult(Activity.RESULT_OK);
    }

    @Override
    public final void pushFragment(Fragment fragment)
    {
    }

    @Override
    public final void onActivityResult2(int resultCode, Intent data)
    {
    }

    @Override
    public final void onBackPressed2()
    {
    }

    @Override
    public final void onHomeSelected()
    {
        finish();
    }

    @Override
    public final void setSubKey(String subKey)
    {
    }

    @Override
    public final Activity getHostActivity()
    {
        return this;
    }

    @Override
    public final int getBackStackCount()
    {
        return caller;
    }

    @Override
    public final String getCurrentKey()
    {
        return "PrefFragmentProfile";
    }

    @Override
    public final void onUpdate(FirebaseUser account)
    {
        Fragment f = getPrefFragment();
        // With no fragment committed yet, the account update is ignored.
        if (f == null) return;
        SettingsPageContract prefFragment = (SettingsPageContract)f;
    }

    @Override
    public final void handleEvent(DataSnapshot dataSnapshot) {
        Fragment f = getPrefFragment();
        // getPrefFragment has already thrown if the fragment is not a SettingsPageContract, so
        // this cast cannot fail.
        if (f == null) return;
        SettingsPageContract prefFragment = (SettingsPageContract)f;
        prefFragment.onSnapshot(dataSnapshot);
    }

    @Override
    public final void showMessage(String message)
    {
    }

    @Override
    public final void onAccessGranted()
    {
    }

    @Override
    public final void showProgress()
    {
        // Colours are resolved from resources on each call; the view is only touched once onCreate
        // has found it.
        if (progressView != null) progressView.show(ContextCompat.getColor(this, R.color.colorPrimary), ContextCompat.getColor(this, R.color.black_12));
    }

    @Override
    public final void onResumeContent()
    {
    }

    @Override
    public final void onRefresh()
    {
    }

    @Override
    public final void onResumed()
    {
    }

    @Override
    public final void hideProgress()
    {
        if (progressView != null) progressView.hide();
    }

    @Override
    public final void setSubtitle(String title)
    {

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow finishes the screen the same way back does.
        if (item.getItemId() == android.R.id.home) //back button
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onBackPressed()
    {
        finish();
    }

    public final Fragment getPrefFragment()
    {
        // Returns null with a warning when nothing is committed under the tag; a fragment of the
        // wrong type throws instead.
        Fragment f = getSupportFragmentManager().findFragmentByTag("PrefFragmentProfile");
        if (f == null)
        {
            Log.w(TAG, "did not found fragment with key PrefFragmentProfile");
            return null;
        }
        else
        {
            if (!(f instanceof SettingsPageContract))
            {
                throw new RuntimeException("can not cast to IPrefFragment");
            }
            return f;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Fragment prefFragment = getSupportFragmentManager().findFragmentByTag("PrefFragmentProfile");
        // Forwarded to the fragment first, then to super; a missing or wrong-type fragment is
        // skipped silently here rather than throwing.
        if (prefFragment != null && prefFragment instanceof SettingsPageContract)
        {
            prefFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onNewIntent(Intent intent)
    {
        // The fragment sees the new intent before super handles it.
        Fragment prefFragment = getSupportFragmentManager().findFragmentByTag("PrefFragmentProfile");
        if (prefFragment != null && prefFragment instanceof SettingsPageContract)
        {
            ((SettingsPageContract)prefFragment).onNewIntent(intent);
        }
        super.onNewIntent(intent);
    }

}
