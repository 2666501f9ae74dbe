/*
 * Shows the notification and reminder settings from the app's named preferences file. On creation
 * it fills the summaries for ringtone, repeat count, delay and LED colour, and attaches the LED
 * colour click listener. Every change is forwarded to AppSettings. For a fixed list of
 * notification keys, setupPreference then applies that key's side effect: starting the reminder
 * service or cancelling reminders, showing or cancelling the status notification, or refreshing a
 * summary. After that, AppSettings.updateNotification runs and the host activity's result is set
 * to RESULT_OK.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.settings.AppSettings;
import com.zalrano.hydrocoach.settings.PrefsFileNames;
import com.zalrano.hydrocoach.share.sync.DurationFormatter;
import com.zalrano.hydrocoach.util.LogTags;
import com.zalrano.hydrocoach.util.NotificationIntents;
import com.zalrano.hydrocoach.util.ReminderIntentFactory;
import com.zalrano.hydrocoach.util.ReminderScheduler;

/**
 * class shows a pref ui for all notification / reminder related settings
 */
public class PreferenceNotificationFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final String TAG = LogTags.makeLogTag(PreferenceNotificationFragment.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before addPreferencesFromResource, so the preferences bind to the app's named
        // file.
        getPreferenceManager().setSharedPreferencesName(PrefsFileNames.getPreferencesName(getActivity().getApplicationContext()));

        addPreferencesFromResource(R.xml.preference_notification);

        AppSettings.getInstance(getActivity()).preferences.registerOnSharedPreferenceChangeListener(this);

        // These calls only fill in summaries. The reminder and status keys are not passed here, so
        // opening the screen starts or cancels nothing.
        setupPreference(getString(R.string.ring_tone_path_pref_key));

        setupPreference(getString(R.string.remind_repeat_count_pref_key));
        setupPreference(getString(R.string.remind_delay_pref_key));

        setupPreference(getString(R.string.led_color_selected_pos_pref_key));
        // No null check here, so the LED colour preference must exist in preference_notification.
        findPreference(getString(R.string.led_color_selected_pos_pref_key)).setOnPreferenceClickListener(new LedColorClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppSettings.getInstance(getActivity()).preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Forwarded for every key, before the list filter below.
        AppSettings.getInstance(getActivity()).handlePreferenceChange(key);
        if (key.equals(getString(R.string.use_reminder_pref_key))
                || key.equals(getString(R.string.show_tips_pref_key))
                || key.equals(getString(R.string.show_actions_pref_key))
                || key.equals(getString(R.string.led_color_selected_pos_pref_key))
                || key.equals(getString(R.string.show_status_info_pref_key))
                || key.equals(getString(R.string.mute_reminder_pref_key))
                || key.equals(getString(R.string.use_custom_sound_pref_key))
                || key.equals(getString(R.string.ring_tone_path_pref_key))
                || key.equals(getString(R.string.do_vibrate_pref_key))
                || key.equals(getString(R.string.remind_repeat_count_pref_key))
                || key.equals(getString(R.string.remind_delay_pref_key))
                || key.equals(getString(R.string.rss_reader_do_show_notification_for_new_blog_post_pref_key))) {

            // The order is: the key's side effect first, then the notification refresh, then the
            // result flag.
            setupPreference(key);

            AppSettings.getInstance(getActivity()).updateNotification();

            // Set again on each listed change. The caller gets it when the activity finishes.
            getActivity().setResult(Activity.RESULT_OK);

        }
    }

    /**
     * The LED, ringtone, repeat and delay branches call findPreference without a null check, so
     * those preferences must be on this screen. The listed keys for tips, actions, custom sound,
     * vibrate and the blog-post notification match no branch and only get the updateNotification
     * call.
     */
    private void setupPreference(String key) {
        if (!TextUtils.isEmpty(key)){
            if (key.equals(getString(R.string.use_reminder_pref_key))) {
                if (AppSettings.getInstance(getActivity()).isReminderEnabled()) {
                    // The intent comes from ReminderIntentFactory; what its five boolean flags
                    // mean is defined there.
                    getActivity().startService(ReminderIntentFactory.createReminderIntent(getActivity(), true, false, false, false, false));
                }
                else {
                   ReminderScheduler.cancelReminders(getActivity().getApplicationContext());
                }
            } else if (key.equals(getString(R.string.led_color_selected_pos_pref_key))) {
                findPreference(key).setSummary(AppSettings.getInstance(getActivity()).getLedColorName(getActivity()));
            } else if (key.equals(getString(R.string.show_status_info_pref_key))) {
                if (AppSettings.getInstance(getActivity()).isStatusInfoShown()) {
                    NotificationIntents.showStatusNotification(getActivity().getApplicationContext());
                }
                else {
                    NotificationIntents.cancelStatusNotification(getActivity().getApplicationContext());
                }
            } else if (key.equals(getString(R.string.ring_tone_path_pref_key))) {
                final Preference pref = findPreference(key);
                // "-1" stands for the silent ringtone
                if (TextUtils.isEmpty(AppSettings.getInstance(getActivity()).getRingtonePath()) || AppSettings.getInstance(getActivity()).getRingtonePath().equals("-1")) {
                    pref.setSummary(getString(R.string.ringtone_silent));
                }
                else {
                    Ringtone r = RingtoneManager.getRingtone(pref.getContext(), Uri.parse(AppSettings.getInstance(getActivity()).getRingtonePath()));
                    // RingtoneManager.getRingtone returns null when it cannot create a ringtone
                    // for the URI, and then the summary is cleared.
                    if (r == null) {
                        pref.setSummary(null);
                    } else {
                        pref.setSummary(r.getTitle(pref.getContext()));
                    }
                }
            } else if (key.equals(getString(R.string.remind_repeat_count_pref_key))) {
                final Preference pref = findPreference(key);
                // For example, a repeat count of 3 gives "3 x - " followed by the snooze summary
                // text.
                pref.setSummary(String.format("%d x - %s", AppSettings.getInstance(getActivity()).getRemindRepeatCount(), getString(R.string.preference_notification_popup_snooze_repeat_count_summary)));
            } else if (key.equals(getString(R.string.remind_delay_pref_key))) {
                final Preference pref = findPreference(key);
                // Minutes times 60000 gives milliseconds for DurationFormatter; for example, 15
                // minutes becomes 900000.
                pref.setSummary(String.format("%s - %s", DurationFormatter.format(AppSettings.getInstance(getActivity()).getRemindDelayMinutes() * 60000), getString(R.string.preference_notification_popup_snooze_repeat_count_summary)));
            } else if (key.equals(getString(R.string.mute_reminder_pref_key))) {
                // Muting only re-shows the status notification when it is enabled. This branch
                // never cancels it.
                if (AppSettings.getInstance(getActivity()).isStatusInfoShown()) {
                    NotificationIntents.showStatusNotification(getActivity().getApplicationContext());
                }
            }
        }
    }

}
