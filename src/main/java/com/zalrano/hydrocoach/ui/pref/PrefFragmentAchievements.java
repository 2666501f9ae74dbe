/*
 * Achievements settings screen loaded from the pref_achievements XML on top of
 * BasePrefPreferenceFragment. Clicking the start-fresh or count-all entry logs an analytics event
 * and launches AchievementCheckerActivity for a result. When that activity returns, the host
 * reloads its data and a toast reports success on RESULT_OK. Unchecking the show-popup checkbox
 * only logs an analytics event. The bind methods that updatePreference dispatches to are empty, so
 * the initial sync leaves the XML state unchanged.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.analytics.AnalyticsTracker;
import com.zalrano.hydrocoach.data.FirebaseRefs;
import com.zalrano.hydrocoach.data.config.AppConfig;
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity;
import com.zalrano.hydrocoach.util.day.DayCalculator;

import java.util.List;

public class PrefFragmentAchievements extends BasePrefPreferenceFragment
{
    public static Fragment createDefault()
    {
        return create(null, null);
    }

    /**
     * Arguments go through putSubArguments, so an empty arg or a null boolArg is omitted from the
     * bundle.
     */
    public static Fragment create(@Nullable String arg, Boolean boolArg)
    {
        BasePrefPreferenceFragment fragment =  new PrefFragmentAchievements();

        fragment.putSubArguments(arg, boolArg);

        return fragment;
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.nav_title_achievements);
    }

    @Override
    public void onNewIntent(Intent intent)
    {

    }

    @Override
    protected void onPreferenceRegistered(@NonNull String key, @NonNull Preference preference)
    {

    }

    @Override
    protected boolean onCheckBoxChanged(@NonNull String key, @NonNull CheckBoxPreference preference, boolean isChecked)
    {
        // Both branches return false, which the base class treats as rejecting the new value; the
        // only difference is the analytics log when the box is being unchecked.
        if (key.equals(getString(R.string.preference_achievements_show_popup_key)) && !isChecked)
        {
            AnalyticsTracker.getInstance(getActivity()).logPopupDisabled(getActivity());
            return false;
        }

        return false;
    }

    @Override
    public boolean onPreferenceSelected(@NonNull String key, @NonNull Preference preference)
    {
        if (key.equals(getString(R.string.preference_achievements_show_popup_key)))
        {
            // Just catch event
            return true;
        }

        if (key.equals(getString(R.string.preference_achievements_start_fresh_key)))
        {
            AnalyticsTracker.getInstance(getActivity()).logStartFresh(getActivity());

            // Start-fresh points the checker at the user reference path for the date string that
            // DayCalculator derives from the current profile, while count-all passes null.
            String path = FirebaseRefs.getUserRefPath(
                DayCalculator.from(AppConfig.getInstance().getProfile()).toDateString()
            );

            // 1100 is the request code that onActivityResult matches; results with any other code
            // only reach the superclass.
            startActivityForResult(
                AchievementCheckerActivity.createIntent(getActivity(), path),
                1100
            );

            return true;
        }

        if (key.equals(getString(R.string.preference_achievements_count_all_key)))
        {
            AnalyticsTracker.getInstance(getActivity()).logCountAll(getActivity());

            startActivityForResult(
                AchievementCheckerActivity.createIntent(getActivity(), null),
                1100
            );

            return true;
        }

        return false;
    }

    @Override
    public void updatePreference(@NonNull String key, @NonNull Preference preference)
    {
        // Keys are compared with string resources on every call; unmatched keys are ignored.
        if (key.equals(getString(R.string.preference_achievements_show_popup_key)))
        {
            bindShowPopupPreference(preference);
            return;
        }

        if (key.equals(getString(R.string.preference_achievements_start_fresh_key)))
        {
            bindStartFreshPreference(preference);
            return;
        }

        if (key.equals(getString(R.string.preference_achievements_count_all_key)))
        {
            bindCountAllPreference(preference);
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1100)
        {
            // The host reloads data on every return from the checker, even when it was cancelled;
            // only RESULT_OK shows the toast.
            activity.reloadData();

            if (resultCode == Activity.RESULT_OK)
            {
                Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void bindShowPopupPreference(Preference preference)
    {

    }

    private void bindStartFreshPreference(Preference preference)
    {

    }

    private void bindCountAllPreference(Preference preference)
    {

    }

    @Override
    public int getXmlRes()
    {
        return R.xml.pref_achievements;
    }

    @Override
    public List<Preference> getExtraPreferences()
    {
        // No preferences beyond the XML ones.
        return null;
    }

    @Override
    public String getFragmentName()
    {
        return "PrefFragmentAchievements";
    }

    @Override
    public String getParentFragmentName() {
        return "PrefFragmentRoot";
    }

}
