/*
 * Handles two callbacks from the sound-and-notification settings screen. A ringtone pick is kept
 * only if it resolves to a playable Ringtone; the path is then stored in AppPreferences, shown in
 * the preference summary and played. A returning activity result, once notifications are enabled,
 * sets the notification checkbox's database value to true. The fragment passed to the constructor
 * is the shared context for both callbacks.
 */
package app.prefs;

import com.google.firebase.database.DatabaseReference;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.prefs2.AppPreferences;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.components.preference.FirebaseCheckBoxPreference;


public final class RingtoneChangeListener
        implements
        Preference.OnPreferenceChangeListener,
        ActivityResultCallback {
    public final SoundAndNotificationFragment fragment;

    public RingtoneChangeListener(SoundAndNotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SoundAndNotificationFragment fragment = this.fragment;
        FragmentActivity activity = fragment.getActivity();
        String newRingTonePath = (String) newValue;
        Context context = activity;
        Uri uri = Uri.parse(newRingTonePath);
        // A URI that cannot be resolved gives a null Ringtone, and then nothing is stored, shown
        // or played.
        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone != null) {
            AppPreferences preferences = AppPreferences.getInstance(fragment.getActivity());
            // The singleton's field and the shared-preferences entry "RingTonePath" are written
            // together, so both hold the same path.
            preferences.ringTonePath = newRingTonePath;
            preferences.prefs.edit().putString("RingTonePath", newRingTonePath).apply();
            fragment.updateRingtoneSummary(preference, newRingTonePath);
            ringtone.play();
        }
        // Returning false stops the Preference from persisting newValue itself, so the write under
        // "RingTonePath" above is the only one.
        return false;
    }

    @Override
    public void onActivityResult(Object o) {
        ActivityResult value = (ActivityResult) o;

        SoundAndNotificationFragment fragment = this.fragment;
        Context context = fragment.getContext();
        // A null context means the fragment is detached; disabled notifications leave the
        // preference untouched.
        if (context == null || !NotificationManagerCompat.from(context)
                .areNotificationsEnabled()) {
            return;
        }
        // notifications are allowed now: switch the notification preference on
        String key = fragment.getString(R.string.prefkey_ringtone_notification);
        Preference pref = fragment.findPreference(key);
        if (pref instanceof FirebaseCheckBoxPreference) {
            FirebaseCheckBoxPreference pref2 = (FirebaseCheckBoxPreference) pref;
            DatabaseReference dbRef = pref2.reference;
            // Without a database reference there is nothing to write, so the result is ignored.
            if (dbRef == null) {
                return;
            }
            Boolean boolVal = Boolean.TRUE;
            dbRef.setValue(boolVal);
        }
    }
}
