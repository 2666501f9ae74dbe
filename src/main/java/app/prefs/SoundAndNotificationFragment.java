/*
 * Settings page for reminder sound, LED and notification options. initPreference fills the
 * ringtone list from the device's notification sounds and saves the default sound when no path is
 * stored, while updatePreferenceSummary builds summaries from AppPreferences and, once loaded,
 * from the notification data in AnalyticsLogger's state. Clicks open an LED colour chooser, launch
 * the notification permission screen through permissionLauncher, turn custom sound on, or open the
 * system channel settings. Changes to the custom-sound box are saved and refresh the ringtone
 * summary, and snapshots under "noti" start UpdatePeripheryService and ask the host to refresh.
 */
package app.prefs;

import com.google.firebase.database.DataSnapshot;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentManager;
import androidx.preference.CheckBoxPreference;
import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import bundles.ReminderBundles;
import app.contracts.PlacePickerContract;
import app.dialogs.ClickActionListener;
import app.intake.listeners.DismissDialogListener;
import app.notification.DrinkNotifications;
import androidx.core.app.NotificationManagerCompat;
import app.alert.AlertParams;
import app.dialog.AlertDialogBuilder;
import app.prefs2.AppPreferences;
import app.prefwidgets.NumberPickerDialogFragment;
import app.reminder.AnalyticsLogger;
import util.ValueUtils;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.services.UpdatePeripheryService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.ui.reminder.ReminderPermissionActivity;
import com.zalrano.hydrocoach.ui.uicomponents.preference.FirebaseNumberPickerPreference;

import java.util.ArrayList;
import java.util.List;

public class SoundAndNotificationFragment extends BasePreferenceFragment {

    /**
     * Registered in the constructor because activity-result launchers must be registered before
     * the fragment is created; results go to a RingtoneChangeListener for this fragment.
     */
    public final ActivityResultLauncher<Intent> permissionLauncher;

    public SoundAndNotificationFragment() {
        this.permissionLauncher = registerForActivityResult(new PlacePickerContract(4), new RingtoneChangeListener(this));
    }

    @Override
    public final String getParentKey() {
        return "PrefFragmentRoot";
    }

    @Override
    public final String getKey() {
        return "PrefFragmentSoundAndNotification";
    }

    @Override
    public final int getPreferenceXml() {
        return R.xml.pref_sound_notification;
    }

    @Override
    public final List getExtraPreferences() {
        return null;
    }

    @Override
    public final String getTitle() {
        return getString(R.string.settings_sound_and_notification);
    }

    /**
     * Keys with empty branches fall through to the final return true and count as handled; keys
     * matching no branch return false.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference, String key) {
        Context ctx;

        if (key.equals(getString(R.string.key_ledMode))
                || key.equals(getString(R.string.key_notiForSoundMode))
                || key.equals(getString(R.string.key_notiForVibrate))) {

        } else if (key.equals(getString(R.string.key_ledColor))) {

            // Single-choice list of LED colours whose checked row is the saved position from the
            // notification data; a pick goes to a ClickActionListener for this fragment.
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            String title = getString(R.string.settings_colorLed);
            AlertParams params = builder.params;
            params.title = title;
            params.cancelable = true;
            builder.setSingleChoiceItems(
                    getResources().getTextArray(R.array.colors_notification)
                    , DayRecord.getLedColorSelectedPositionSafely(AnalyticsLogger.getState().getNotification())
                    , new ClickActionListener(this, 5));

            builder.setNeutralButton(getString(R.string.close), new DismissDialogListener(12));
            builder.create().show();

            return true;

        } else if (key.equals(getString(R.string.key_showMirco))) {

            // When the box reads unchecked and notifications are off for the app, the permission
            // screen is launched and the click is consumed; otherwise it falls through to return
            // true.
            if (!((CheckBoxPreference) preference).isChecked()) {
                ctx = preference.getContext();
                boolean hasEnabledAlready = NotificationManagerCompat.from(ctx).areNotificationsEnabled();
                if (!hasEnabledAlready) {
                    Intent intent = ReminderPermissionActivity
                            .createIntent(ctx, 25);
                    permissionLauncher.launch(intent);
                    return true;
                }
            }
        } else if (key.equals(getString(R.string.key_usePeripheryNotification))) {

        } else if (key.equals(getString(R.string.key_useCustomSound))) {

        } else if (key.equals(getString(R.string.key_reminderRingTone))) {

            // Picking a ringtone while custom sound is off first turns custom sound on, both in
            // memory and in the stored preferences, and checks its box.
            if (!AppPreferences.getInstance(getActivity()).getUseCustomSound()) {
                AppPreferences appPreferences = AppPreferences.getInstance(getActivity());
                appPreferences.useCustomSound = Boolean.TRUE;
                appPreferences.prefs.edit().putBoolean("UseCustomSound", true).apply();
                CheckBoxPreference checkBoxPreference = (CheckBoxPreference) findPreference(getString(R.string.key_useCustomSound));
                checkBoxPreference.setSummary(checkBoxPreference.getContext().getString(R.string.pref_UseCustomSoundDetails));
                checkBoxPreference.setChecked(AppPreferences.getInstance(getActivity()).getUseCustomSound());
                return true;
            }
        } else if (key.equals(getString(R.string.key_remindRepeatCount))) {

        } else if (key.equals(getString(R.string.key_remindDelay))) {

        } else if (key.equals(getString(2131952063)) || key.equals(getString(2131953177))) {
            //do nothing
        } else if (key.equals(getString(R.string.key_vibrate))) {
            // Channels exist only from Android O; there the reminder channel is created first so
            // the channel settings screen has a channel to open, while older versions return
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DrinkNotifications.createReminderChannel(getActivity());
                Intent intent = new Intent(
                        Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);

                intent.putExtra(Settings.EXTRA_CHANNEL_ID, "drink-notification");
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                startActivity(intent);
                return true;
            }
            return false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Summaries that read notification data are set only once AnalyticsLogger reports loaded;
     * until then the preference keeps whatever summary it already had.
     */
    @Override
    public final void updatePreferenceSummary(Preference preference, String key) {

        if (key.equals(getString(R.string.key_ledMode))) {

        } else if (key.equals(getString(R.string.key_ledColor))) {

            if (AnalyticsLogger.isLoaded()) {
                int ledColor = DayRecord.getLedColorSelectedPositionSafely(AnalyticsLogger.getState().getNotification());
                this.updateLedColorSummary(preference, ledColor);
            }

        } else if (key.equals(getString(R.string.key_showMirco))) {

            Context ctx = preference.getContext();
            NotificationManagerCompat.from(ctx).areNotificationsEnabled();
        } else if (key.equals(getString(R.string.key_usePeripheryNotification))) {

        } else if (key.equals(getString(R.string.key_useCustomSound))) {
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
            checkBoxPreference.setSummary(checkBoxPreference.getContext().getString(R.string.pref_UseCustomSoundDetails));
            // The checked state is taken from AppPreferences every time this summary updates.
            checkBoxPreference.setChecked(AppPreferences.getInstance(getActivity()).getUseCustomSound());

        } else if (key.equals(getString(R.string.key_reminderRingTone))) {
            this.updateRingtoneSummary(preference, AppPreferences.getInstance(getActivity()).getRingTonePath());

        } else if (key.equals(getString(R.string.key_remindRepeatCount))) {

            if (AnalyticsLogger.isLoaded()) {
                // A repeat count of 3, for example, shows as "3 - " followed by the details text.
                preference.setSummary(String.valueOf(DayRecord.getReminderRepeatCountSafely(AnalyticsLogger.getState().getNotification()))
                        + " - " + getString(R.string.pref_remindRepeatCountDetails));
            }
        } else if (key.equals(getString(R.string.key_remindDelay))) {

            if (AnalyticsLogger.isLoaded()) {
                // Dividing by 60000 turns milliseconds into minutes, and the int cast truncates:
                // 150000 gives 2.5, shown as 2.
                int remindDelay = (int) (DayRecord.getRemindDelaySafely(AnalyticsLogger.getState().getNotification()) / 60000.0F);
                preference.setSummary(String.valueOf(remindDelay) + " - " + getString(R.string.pref_remindDelayDetails));
            }
        } else if (key.equals(getString(R.string.key_vibrate))) {

        }
    }

    /**
     * Acts only on the ringtone list: it fills entries and value, then attaches its own change
     * listener.
     */
    @Override
    public final void initPreference(Preference preference, String key) {

        if (key.equals(getString(R.string.key_reminderRingTone))) {
            // store the default notification sound if none is set yet
            if (TextUtils.isEmpty(AppPreferences.getInstance(getActivity()).getRingTonePath())) {
                // Falls back to the system default notification sound and saves its URI in memory
                // and under "RingTonePath".
                Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (defaultUri != null && !TextUtils.isEmpty(defaultUri.toString())) {
                    AppPreferences appPreferences = AppPreferences.getInstance(getActivity());
                    String defaultPath = appPreferences.ringTonePath = defaultUri.toString();
                    appPreferences.prefs.edit().putString("RingTonePath", defaultPath).apply();
                }
            }

            //update list entries/values with device sounds
            ArrayList<CharSequence> entries = new ArrayList<>();
            ArrayList<CharSequence> entryValues = new ArrayList<>();

            RingtoneManager ringtoneManager = new RingtoneManager(preference.getContext());
            ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);

            Cursor cursor = null;
            try {
                // getCursor can throw; the cursor then stays null and the list stays empty.
                cursor = ringtoneManager.getCursor();
            } catch (Exception e) {
                //ignore
            }

            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {

                        String name = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);

                        // Sounds sharing a title are listed once with the first URI found; both
                        // lists grow together, so entries and entryValues stay index-aligned.
                        if (!entries.contains(name)) {
                            entries.add(name);
                            entryValues.add(ringtoneManager.getRingtoneUri(cursor.getPosition()).toString());
                        }
                    }
                }
            } catch (Exception e) {
                //ignore
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // With no sounds a toast is shown and the list is left without entries, value or the
            // RingtoneChangeListener.
            if (entries.size() <= 0) {
                Toast.makeText(getContext(), R.string.no_sounds_device, Toast.LENGTH_LONG).show();
                return;
            }
            if (entryValues.size() <= 0) {
                Toast.makeText(getContext(), R.string.no_sounds_device, Toast.LENGTH_LONG).show();
                return;
            }
            ((ListPreference) preference).setEntries(entries.toArray(new CharSequence[0]));
            ((ListPreference) preference).setEntryValues(entryValues.toArray(new CharSequence[0]));

            // The saved path, possibly the default stored above, becomes the list's selected
            // value.
            String path = AppPreferences.getInstance(getActivity()).getRingTonePath();
            ((ListPreference) preference).setValue(path);

            // Set before bindPreference attaches its own listeners, so it stays only if this
            // preference is none of the types bindPreference gives a change listener.
            preference.setOnPreferenceChangeListener(new RingtoneChangeListener(this));
        }
    }

    /**
     * Only the custom-sound box is handled: its new value is saved and accepted, and the ringtone
     * summary is redrawn because it depends on this flag. Other plain checkboxes get false, so
     * their changes are rejected.
     */
    @Override
    public final boolean onCheckBoxChanged(String key, CheckBoxPreference preference, boolean newValue) {
        if (key.equals(getString(R.string.key_useCustomSound))) {
            AppPreferences appPreferences = AppPreferences.getInstance(getActivity());
            appPreferences.useCustomSound = newValue;
            appPreferences.prefs.edit().putBoolean("UseCustomSound", newValue).apply();
            this.updateRingtoneSummary(findPreference(getString(R.string.key_reminderRingTone)),
                    AppPreferences.getInstance(getActivity()).getRingTonePath());
            return true;
        }
        return false;
    }

    /**
     * Rules in order: custom sound off shows the no-custom-sound text, an empty path or "-1" shows
     * the no-ringtone text, otherwise the ringtone's title, or no summary if it can't be loaded.
     * When a ringtone is found the preference must be a ListPreference, since its value is then
     * set to path.
     */
    public final void updateRingtoneSummary(Preference preference, String path) {

        if (!AppPreferences.getInstance(getActivity()).getUseCustomSound()) {
            preference.setSummary(preference.getContext().getString(R.string.no_custom_sound));
            return;
        }

        if (TextUtils.isEmpty(path) || path.equals("-1")) {
            preference.setSummary(getString(R.string.no_ringtone));
            return;
        }
        Ringtone ringtone = null;
        try {
            ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(path));
        } catch (Exception e) {
            //ignore
        }
        if (ringtone == null) {//sound not found
            preference.setSummary(null);
        } else {
            //sound found
            String ring = null;
            try {
                ring = ringtone.getTitle(preference.getContext());
            } catch (Exception e) {
                //ignore
            }

            preference.setSummary(ring);
        }

        if (ringtone != null) {
            ((ListPreference) preference).setValue(path);
        }
    }

    public final void updateLedColorSummary(Preference preference, int colorId) {


        String colorSummary;
        try {
            // A position outside the array, such as -1 or one past its end, throws and falls back
            // to the generic details text.
            colorSummary = getResources().getTextArray(R.array.colors_notification)[colorId].toString();
        } catch (Exception e) {
            colorSummary = getString(R.string.settings_colorLedDetails);
        }

        preference.setSummary(colorSummary);
    }

    @Override
    public final void onSnapshot(DataSnapshot snapshot) {
        // Only snapshots whose reference key is "noti" trigger the service start and host refresh;
        // all others are ignored.
        boolean notificationDataChanged = ValueUtils.areEqual(snapshot.getRef().getKey(), "noti");
        if (notificationDataChanged) {
            Bundle args = ReminderBundles.create("UPDATE_PERMA_NOTIFICATION",
                    "UPDATE_ALL_WIDGETS", true, true);
            Context activity = getActivity();
            activity.getApplicationContext().startService(UpdatePeripheryService.createIntent(activity, args));
            host.onRefresh();
        }
    }


    /**
     * A number-picker preference opens a NumberPickerDialogFragment tagged with its firebaseTag,
     * and nothing new is shown while a fragment with that tag exists, so repeated taps don't stack
     * dialogs. Other dialog preferences use the default dialog.
     */
    @Override
    public final void onDisplayPreferenceDialog(Preference dialog) {

        // check if dialog is already showing
        if (dialog instanceof FirebaseNumberPickerPreference) {
            FirebaseNumberPickerPreference s = (FirebaseNumberPickerPreference) dialog;
            FragmentManager fm = getFragmentManager();
            String firebaseTag = s.firebaseTag;
            if (fm.findFragmentByTag(firebaseTag) == null) {
                String key = s.getKey();
                NumberPickerDialogFragment f = new NumberPickerDialogFragment();
                Bundle b = new Bundle(1);
                // The picker receives only the preference key, and this fragment is set as its
                // target fragment.
                b.putString("key", key);
                f.setArguments(b);
                f.setTargetFragment(this, 0);
                f.show(fm, firebaseTag);
            }
        } else {
            super.onDisplayPreferenceDialog(dialog);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
    }

}
