/*
 * Backs the sound and notification settings screen, whose preferences come from
 * R.xml.pref_sound_and_notification and are routed back here by key. onPreferenceRegistered seeds
 * a ringtone path when none is stored. updatePreference fills summaries from AppConfig
 * notification settings and AppPreferences. onPreferenceSelected handles taps: it writes the LED
 * colour choice to the Firebase notification settings, and on API 26 and later it opens the system
 * channel settings screen. Ringtone and custom-sound changes are forwarded to AppPreferences, and
 * a remote change under the "noti" key reapplies reminders and notifications and then asks
 * prefNavigator to refresh the preferences.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.data.FirebaseRefs;
import com.zalrano.hydrocoach.data.config.AppConfig;
import com.zalrano.hydrocoach.data.config.AppPreferences;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.share.utils.ObjectUtils;
import com.zalrano.hydrocoach.share.utils.TextFormatter;
import com.zalrano.hydrocoach.util.ActivityLaunchHelper;
import com.zalrano.hydrocoach.util.DialogHelper;
import com.google.firebase.database.DataSnapshot;

import java.util.List;

public class PrefFragmentSoundAndNotification extends BasePrefPreferenceFragment {

    public static Fragment newInstance() {
        return PrefFragmentSoundAndNotification.newInstance(null, null);
    }

    /**
     * Both arguments are handed to putSubArguments unchanged; the no-argument factory passes null
     * for each.
     */
    public static Fragment newInstance(@Nullable String openSubPref, Boolean animate) {
        BasePrefPreferenceFragment fragment = new PrefFragmentSoundAndNotification();
        fragment.putSubArguments(openSubPref, animate);
        return fragment;
    }

    @Override
    public int getXmlRes() {
        return R.xml.pref_sound_and_notification;
    }

    @Override
    public List<Preference> getExtraPreferences() {
        return null;
    }

    @Override
    public String getFragmentName() {
        return "PrefFragmentSoundAndNotification";
    }

    @Override
    public String getParentFragmentName() {
        return "PrefFragmentRoot";
    }

    @Override
    protected void onPreferenceRegistered(@NonNull String prefKey, @NonNull Preference preference) {
        if (prefKey.equals(getString(R.string.ring_tone_path_pref_key))) {
            if (TextUtils.isEmpty(AppPreferences.getInstance(getActivity()).getRingtonePath())) {
                Uri defRingTone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (defRingTone != null && !TextUtils.isEmpty(defRingTone.toString())) {
                    AppPreferences.getInstance(getActivity()).setRingtonePath(defRingTone.toString());
                }
            }
        }
    }

    @Override
    public String getTitle() {
        return getString(R.string.preference_root_sound_notification_title);
    }

    @Override
    public boolean onPreferenceSelected(@NonNull String prefKey, @NonNull Preference preference) {
        if (prefKey.equals(getString(R.string.use_reminder_pref_key))) {
            return true;
        } else if (prefKey.equals(getString(R.string.show_tips_pref_key))) {
            return true;
        } else if (prefKey.equals(getString(R.string.show_actions_pref_key))) {
            return true;
        } else if (prefKey.equals(getString(R.string.led_color_selected_pos_pref_key))) {
            // The picker's checked row comes from getLedColorSelectedPositionSafely on the same
            // notification settings that updatePreference uses for the summary, so the dialog and
            // the summary start from one value.
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.preference_notification_led_color_title))
                    .setCancelable(true)
                    .setSingleChoiceItems(getResources().getTextArray(R.array
                                    .led_color_array),
                            DayRecord.getLedColorSelectedPositionSafely(
                                    AppConfig.getInstance().getNotificationSettings()),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stores the tapped row index, not a colour value, under
                                    // "led". The summary is set at once from the same index, so it
                                    // does not wait for the database round trip.
                                    FirebaseRefs.getNotificationSettingsRef().child("led").setValue(which);
                                    setLedColorSummary(findPreference(getString(R.string
                                            .led_color_selected_pos_pref_key)), which);
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(getString(R.string.dialog_button_cancel), new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                    .create().show();
            return true;
        } else if (prefKey.equals(getString(R.string.show_status_info_pref_key))) {
            return true;
        } else if (prefKey.equals(getString(R.string.mute_reminder_pref_key))) {
            return true;
        } else if (prefKey.equals(getString(R.string.use_custom_sound_pref_key))) {
            return true;
        } else if (prefKey.equals(getString(R.string.ring_tone_path_pref_key))) {
            return true;
        } else if (prefKey.equals(getString(R.string.do_vibrate_pref_key))) {
            return true;
        } else if (prefKey.equals(getString(R.string.show_popup_pref_key))) {
            return true;
        } else if (prefKey.equals(getString(R.string.remind_repeat_count_pref_key))) {
            return true;
        } else if (prefKey.equals(getString(R.string.remind_delay_pref_key))) {
            return true;
        } else if (prefKey.equals(getString(R.string.manage_notifications_pref_key)) && Build
                .VERSION.SDK_INT >= 26) {
            // The notification channels are ensured before the intent is built, so the settings
            // screen for the "drink-notification" channel opens on an existing channel.
            ActivityLaunchHelper.ensureNotificationChannels(getActivity());
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, "drink-notification");
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
            startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void updatePreference(@NonNull String prefKey, @NonNull Preference preference) {
        if (prefKey.equals(getString(R.string.use_reminder_pref_key))) {
            registerListeners(preference);
        } else if (prefKey.equals(getString(R.string.show_tips_pref_key))) {
            updateShowTips(preference);
        } else if (prefKey.equals(getString(R.string.show_actions_pref_key))) {
            updateShowActions(preference);
        } else if (prefKey.equals(getString(R.string.led_color_selected_pos_pref_key))) {
            if (AppConfig.isInitialized()) {
                setLedColorSummary(preference, DayRecord
                        .getLedColorSelectedPositionSafely(AppConfig.getInstance().getNotificationSettings()));
            }
        } else if (prefKey.equals(getString(R.string.show_status_info_pref_key))) {
            updateShowStatusInfo(preference);
        } else if (prefKey.equals(getString(R.string.mute_reminder_pref_key))) {
            updateMuteReminder(preference);
        } else if (prefKey.equals(getString(R.string.use_custom_sound_pref_key))) {
            updateCustomSoundSummary((CheckBoxPreference) preference);
        } else if (prefKey.equals(getString(R.string.ring_tone_path_pref_key))) {
            setRingtoneSummary(preference, AppPreferences.getInstance(getActivity()).getRingtonePath());
        } else if (prefKey.equals(getString(R.string.do_vibrate_pref_key))) {
            updateDoVibrate(preference);
        } else if (prefKey.equals(getString(R.string.show_popup_pref_key))) {
            updateShowPopup(preference);
        } else if (prefKey.equals(getString(R.string.remind_repeat_count_pref_key))) {
            if (AppConfig.isInitialized()) {
                setRepeatCountSummary(preference, DayRecord
                        .getReminderRepeatCountSafely(AppConfig.getInstance().getNotificationSettings()));
            }
        } else if (prefKey.equals(getString(R.string.remind_delay_pref_key))) {
            if (AppConfig.isInitialized()) {
                setDelaySummary(preference, DayRecord
                        .getRemindDelaySafely(AppConfig.getInstance().getNotificationSettings()));
            }
        }
    }

    @Override
    public void onDataChanged(DataSnapshot data) {
        if (data != null) {
            if (ObjectUtils.isEqual(data.getKey(), "noti")) {
                new DialogHelper.Builder().withReminderUpdate(true).withNotificationUpdate(true).build().apply(getActivity());
                prefNavigator.refreshPreferences();
                return;
            }
        }
    }

    @Override
    protected boolean onRingtoneChanged(@NonNull String prefKey, @NonNull RingtonePreference
            preference, String newVal) {
        if (prefKey.equals(getString(R.string.ring_tone_path_pref_key))) {
            AppPreferences.getInstance(getActivity()).notifyRingtoneChanged();
            setRingtoneSummary(preference, newVal);
            return true;
        }
        return false;
    }

    @Override
    protected boolean onCheckBoxChanged(@NonNull String prefKey, @NonNull CheckBoxPreference
            preference, boolean isChecked) {
        if (prefKey.equals(getString(R.string.use_custom_sound_pref_key))) {
            AppPreferences.getInstance(getActivity()).notifyCustomSoundChanged();
            return true;
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    private void registerListeners(Preference preference) {

    }

    private void updateShowTips(Preference preference) {

    }

    private void updateShowActions(Preference preference) {

    }

    private void setLedColorSummary(Preference preference, int selectedIndex) {
        // The summary is the led_color_array entry at selectedIndex. An index outside the array
        // throws inside the try, and the summary falls back to the color_blue string. For example,
        // with a four-entry array, index 7 yields the blue name.
        String colorName;
        try {
            colorName = getResources().getTextArray(R.array.led_color_array)[selectedIndex]
                    .toString();
        } catch (Exception e) {
            colorName = getString(R.string.color_blue);
        }
        preference.setSummary(colorName);
    }

    private void updateShowStatusInfo(Preference preference) {

    }

    private void updateMuteReminder(Preference preference) {

    }

    private void updateCustomSoundSummary(CheckBoxPreference preference) {
        // The summary text is constant, and the checked state is read again from AppPreferences,
        // so the box follows the stored flag rather than its own saved state.
        preference.setSummary(TextFormatter.format(getString(R.string
                .preference_notification_custom_sound_summary)));
        preference.setChecked(AppPreferences.getInstance(getActivity()).isCustomSoundEnabled());
    }

    private void setRingtoneSummary(Preference preference, String ringtoneUriPath) {
        // An empty path or the literal "-1" both show the silent label without asking
        // RingtoneManager.
        if (TextUtils.isEmpty(ringtoneUriPath) || ringtoneUriPath.equals("-1")) {
            preference.setSummary(getString(R.string.ringtone_silent));
        } else {
            Ringtone ringtone = null;
            // A failure while resolving the URI is swallowed and leaves ringtone null, which
            // clears the summary instead of crashing the screen.
            try {
                ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri
                        .parse(ringtoneUriPath));
            } catch (Exception e) {
            }

            if (ringtone == null) {
                preference.setSummary(null);
            } else {
                String name = null;
                // If reading the title throws, name stays null and the summary is cleared in the
                // same way as for an unresolved ringtone.
                try {
                    name = ringtone.getTitle(preference.getContext());
                } catch (Exception e) {
                }
                preference.setSummary(name);
            }

            // The path becomes the preference's default value only when it resolved to a ringtone.
            if (ringtone != null) {
                preference.setDefaultValue(ringtoneUriPath);
            }
        }
    }

    private void updateDoVibrate(Preference preference) {

    }

    private void updateShowPopup(Preference preference) {

    }

    private void setRepeatCountSummary(Preference preference, int count) {
        // Builds a summary of the form "3 - <repeat count text>" for a count of 3.
        preference.setSummary(String.valueOf(count) + " - " +
                getString(R.string
                        .preference_notification_popup_snooze_repeat_count_summary));
    }

    private void setDelaySummary(Preference preference, int millis) {
        // Milliseconds are divided by 60000 and the result is truncated toward zero by the cast.
        // For example, 900000 becomes 15 and 90000 (1.5 minutes) becomes 1, so any delay under one
        // minute shows as 0.
        int minutes = (int) (millis / (60.0f * 1000.0f));
        preference.setSummary(String.valueOf(minutes) + " - " +
                getString(R.string
                        .preference_notification_popup_delay_time_summary));
    }

}
