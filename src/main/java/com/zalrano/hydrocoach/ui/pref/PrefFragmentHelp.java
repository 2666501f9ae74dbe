/*
 * Serves as the help screen, with rows for language, contact, about, promotion code and data.
 * updatePreference fills in the summaries: the current language, a fixed contact string, and a
 * version name built by AppInfo. onPreferenceSelected either opens a sub-screen through
 * prefNavigator or calls ThemeUtils.contactSupport with the user id, name and email from
 * AppConfig. Keys outside these five are ignored when binding and unhandled when tapped.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.content.Intent;
import android.preference.Preference;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.data.config.AppConfig;
import com.zalrano.hydrocoach.util.AppInfo;
import com.zalrano.hydrocoach.util.ThemeUtils;

import java.util.List;

public class PrefFragmentHelp extends BasePrefPreferenceFragment
{
    public static Fragment newInstance()
    {
        return newInstanceWithArgs((String) null, (Boolean) null);
    }

    public static Fragment newInstanceWithArgs(
            @Nullable String subFragmentName, @Nullable Boolean withAnimation)
    {
        PrefFragmentHelp fragment = new PrefFragmentHelp();
        fragment.putSubArguments(subFragmentName, withAnimation);
        return fragment;
    }

    @Override
    public void onNewIntent(Intent intent)
    {

    }

    @Override
    public void updatePreference(@NonNull String key, @NonNull Preference pref)
    {
        // Each branch compares the key against a string resource, and only the matching helper
        // runs for a row.
        if (key.equals(getString(R.string.preference_profile_language_root_key)))
        {
            registerListeners(pref);
        }
        else if (key.equals(getString(R.string.preference_root_contact_key)))
        {
            updateContactSummary(pref);
        }
        else if (key.equals(getString(R.string.preference_root_about_key)))
        {
            updateVersionSummary(pref);
        }
        else if (key.equals(getString(R.string.preference_root_promotion_code_key)))
        {
            updatePromotionSummary(pref);
        }
        else if (key.equals(getString(R.string.preference_root_data_key)))
        {
            updateDataSummary(pref);
        }
    }

    @Override
    public int getXmlRes()
    {
        return R.xml.pref_help;
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.preference_root_help_title);
    }

    @Override
    public boolean onPreferenceSelected(@NonNull String key, @NonNull Preference pref)
    {
        if (key.equals(getString(R.string.preference_profile_language_root_key)))
        {
            prefNavigator.showFragment(PrefFragmentTranslation.newInstance());
            return true;
        }
        else if (key.equals(getString(R.string.preference_root_contact_key)))
        {
            // The three user fields are each read from the AppConfig singleton at the moment of
            // the tap.
            ThemeUtils.contactSupport(getActivity(), AppConfig.getInstance().getUserId(),
                    AppConfig.getInstance().getUserName(), AppConfig.getInstance().getUserEmail());
            return true;
        }
        else if (key.equals(getString(R.string.preference_root_about_key)))
        {
            prefNavigator.showFragment(PrefFragmentAbout.newInstance());
            return true;
        }
        else if (key.equals(getString(R.string.preference_root_promotion_code_key)))
        {
            prefNavigator.showFragment(PrefFragmentPromoCode.newInstance());
            return true;
        }
        else if (key.equals(getString(R.string.preference_root_data_key)))
        {
            // Opens the data screen, whose getParentFragmentName names this fragment.
            prefNavigator.showFragment(PrefFragmentData.newInstance());
            return true;
        }

        return false;
    }

    @Override
    public List<Preference> getExtraPreferences()
    {
        return null;
    }

    @Override
    public String getFragmentName()
    {
        return "PrefFragmentHelp";
    }

    @Override
    public String getParentFragmentName()
    {
        return "PrefFragmentRoot";
    }

    private void registerListeners(Preference pref)
    {
        // show the current language selection
        pref.setSummary(AppInfo.getCurrentLanguage());
    }

    private void updateContactSummary(Preference pref)
    {
        // The contact summary is a fixed literal rather than a string resource.
        pref.setSummary("hello@support.example");
    }

    private void updateVersionSummary(Preference pref)
    {
        // The version text comes from AppInfo.getVersionName, called with the activity and "v".
        pref.setSummary(AppInfo.getVersionName(getActivity(), "v"));
    }

    private void updatePromotionSummary(Preference pref)
    {

    }

    private void updateDataSummary(Preference pref)
    {

    }
}
