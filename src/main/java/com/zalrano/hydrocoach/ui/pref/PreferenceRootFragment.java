/*
 * Shows the root settings list from R.xml.preference_root and gives each entry a click listener
 * built with this fragment. It keeps the default cup entry's icon, fill level and summary in step
 * with AppSettings. A refresh happens when the default cup amount preference changes, and when
 * result code 27 comes back with a different default cup id. After either refresh it calls
 * AppSettings.commit and sets RESULT_OK on the host activity. The change listener is registered in
 * onCreate and removed in onDestroy, so both calls must stay paired.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.share.sync.Logger;
import com.zalrano.hydrocoach.share.cup.CupIcons;
import com.zalrano.hydrocoach.share.cup.CupRegistry;
import com.zalrano.hydrocoach.share.cup.CupSize;
import com.zalrano.hydrocoach.util.LogTags;

public class PreferenceRootFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String TAG = LogTags.forClass(PreferenceRootFragment.class);

    /**
     * Cast from the host activity in onCreate, so any activity that hosts this fragment must
     * implement PreferenceHost or the cast throws ClassCastException.
     */
    PreferenceHost navigator;
    /**
     * Starts at the Java default of 0 and changes only in onActivityResult, where it remembers the
     * last default cup id seen so that a repeated result with the same id skips the refresh.
     */
    long lastCupSizeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigator = (PreferenceHost) getActivity();
        // Must run before addPreferencesFromResource so the inflated entries read and write the
        // named preferences file instead of the default one.
        getPreferenceManager().setSharedPreferencesName(
                PrefsFileNames.getFileName(getActivity().getApplicationContext()));
        addPreferencesFromResource(R.xml.preference_root);

        AppSettings appSettings = AppSettings.from(getActivity());
        appSettings.prefs.registerOnSharedPreferenceChangeListener(this);

        // updateCupSizePreference changes only the entry whose key is the default cup size id key;
        // it leaves the other entries passed to it untouched.
        Preference p = findPreference(getString(R.string.preference_root_profile_key));
        updateCupSizePreference(p);
        p.setOnPreferenceClickListener(new ProfileClickListener(this));
        p = findPreference(getString(R.string.default_cupsize_id_pref_key));
        updateCupSizePreference(p);
        p.setOnPreferenceClickListener(new CupSizeClickListener(this));
        p = findPreference(getString(R.string.preference_root_reminding_times_key));
        updateCupSizePreference(p);
        p.setOnPreferenceClickListener(new RemindingTimesClickListener(this));
        p = findPreference(getString(R.string.preference_root_sound_notification_key));
        updateCupSizePreference(p);
        p.setOnPreferenceClickListener(new SoundNotificationClickListener(this));
        p = findPreference(getString(R.string.preference_root_tell_your_friends_key));
        updateCupSizePreference(p);
        p.setOnPreferenceClickListener(new TellFriendsClickListener(this));
        p = findPreference(getString(R.string.preference_root_connections_key));
        p.setOnPreferenceClickListener(new ConnectionsClickListener(this));
        p = findPreference(getString(R.string.preference_root_about_key));
        updateCupSizePreference(p);
        p.setOnPreferenceClickListener(new AboutClickListener(this));
        p = findPreference(getString(R.string.preference_root_promotion_code_key));
        updateCupSizePreference(p);
        p.setOnPreferenceClickListener(new PromotionCodeClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSettings appSettings = AppSettings.from(getActivity());
        appSettings.prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The refresh runs only while the fragment is attached and only for the cup amount key;
        // every key, matching or not, is still forwarded to notifyChanged below.
        if (isAdded() && key.equals(getString(R.string.default_cupsize_amount_pref_key))) {
            updateCupSizePreference(findPreference(getString(R.string.default_cupsize_id_pref_key)));
            AppSettings.from(getActivity()).commit();
            getActivity().setResult(Activity.RESULT_OK);
        }
        AppSettings.from(getActivity()).notifyChanged(key);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // refresh the default cup entry when the default cup has changed
        if (27 == requestCode) {
            // Compares the stored id with the current default, e.g. stored 0 and current 3 gives a
            // refresh and stores 3, while a second result still at 3 does nothing.
            if (lastCupSizeId != AppSettings.from(getActivity()).getDefaultCupSizeId()) {
                lastCupSizeId = AppSettings.from(getActivity()).getDefaultCupSizeId();
                updateCupSizePreference(findPreference(getString(R.string.default_cupsize_id_pref_key)));
                AppSettings.from(getActivity()).commit();
                getActivity().setResult(Activity.RESULT_OK);
            }
        }
    }

    /**
     * Does nothing for null or for any key other than the default cup id key. It looks up the
     * CupSize for the current unit type, default size and that size's cup index. The level is then
     * interpolated between levelStart and fillEnd from the stored fill level and index, the
     * drawable is built from the same values plus the theme and level style, and the summary
     * becomes "<formatted volume> - <summary text>".
     */
    private void updateCupSizePreference(Preference p) {
        if (p != null) {
            String key = p.getKey();
            if (!TextUtils.isEmpty(key) && key.equals(getString(R.string.default_cupsize_id_pref_key))) {
                int defaultCupSize = AppSettings.from(getActivity()).getDefaultCupSize();

                CupSize cupSizeInfo = CupRegistry.getInstance().findCupSize(
                        AppSettings.from(getActivity()).getUnitType(), defaultCupSize,
                        AppSettings.from(getActivity()).getCupSizeIndex(defaultCupSize));

                // The preference declared under this key must be a LeveledIconPreference,
                // otherwise the cast throws ClassCastException.
                LeveledIconPreference lp = (LeveledIconPreference) p;
                lp.level = CupIcons.interpolateLevel(cupSizeInfo.levelStart, cupSizeInfo.fillEnd,
                        AppSettings.from(getActivity()).getCupFillLevel(defaultCupSize),
                        AppSettings.from(getActivity()).getCupSizeIndex(defaultCupSize));
                p.setIcon(CupIcons.createDrawable(getActivity(), defaultCupSize,
                        AppSettings.from(getActivity()).getThemeId(),
                        cupSizeInfo.iconId, AppSettings.from(getActivity()).getCupFillLevel(defaultCupSize),
                        AppSettings.from(getActivity()).getCupSizeIndex(defaultCupSize),
                        true,
                        AppSettings.from(getActivity()).getLevelStyle()));
                p.setSummary(String.format("%s - %s",
                        Logger.formatVolume(AppSettings.from(getActivity())
                                        .getCupSizeIndex(AppSettings.from(getActivity()).getDefaultCupSize()),
                                AppSettings.from(getActivity()).getDefaultCupSize()),
                        getString(R.string.preference_root_default_volume_summary)));
            }
        }
    }
}
