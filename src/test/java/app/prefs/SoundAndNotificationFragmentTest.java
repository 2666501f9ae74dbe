/*
 * Opens settings as a returning user, goes to the alerts page and changes three rows there. Each
 * result is read back from where it is stored: the custom-sound flag and the ringtone path from
 * AppPreferences, and the vibration flag from the session's notification settings.
 */
package app.prefs;

import android.net.Uri;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.ui.pref.PrefActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.prefs2.AppPreferences;
import app.reminder.AnalyticsLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Sound and notification: custom sound, ringtone and vibration are stored where the reminder reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundAndNotificationFragmentTest {

    @Test
    public void settingsGoWhereTheRemindersReadThem() {
        SettingsFlow.returningUser();
        PrefActivity settings = SettingsFlow.openSettings();
        SettingsFlow.click(settings, R.string.prefkey_alerts);
        SoundAndNotificationFragment sound = (SoundAndNotificationFragment) SettingsFlow.page(settings);

        // custom sound on, then a ringtone picked from the list: stored as the reminder's sound
        CheckBoxPreference customSound = sound.findPreference(settings.getString(R.string.key_useCustomSound));
        // performClick toggles the box and runs its change handling, just as a tap would.
        customSound.performClick();
        assertTrue(AppPreferences.getInstance(settings).getUseCustomSound());
        String ringtone = "android.resource://" + settings.getPackageName() + "/" + R.raw.ringtone_1;
        // the device can play it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(settings, Uri.parse(ringtone)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        Preference ringtones = sound.findPreference(settings.getString(R.string.key_reminderRingTone));
        // Calls the listener directly with the URI string, as the ringtone list would hand it
        // over.
        new RingtoneChangeListener(sound).onPreferenceChange(ringtones, ringtone);
        assertEquals(ringtone, AppPreferences.getInstance(settings).getRingTonePath());

        // vibration off: the user's notification settings no longer vibrate
        sound.findPreference(settings.getString(R.string.key_notiForVibrate)).performClick();
        // The vibration change reaches the session state only after the looper runs; the assert
        // after a single click expects the row to have started on.
        ShadowLooper.idleMainLooper();
        assertFalse(DayRecord.getDoVibrateSafely(AnalyticsLogger.getState().getNotification()));
    }
}
