package app.prefs;

import androidx.preference.CheckBoxPreference;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pref.PrefActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.prefs2.AppPreferences;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sound and notification: the custom sound and the permanent notification are switched and kept. */
@RunWith(RobolectricTestRunner.class)
public class SoundAndNotificationFragmentTest {

    @Test
    public void customSoundAndPermanentNotificationAreKept() {
        SettingsFlow.returningUser();
        PrefActivity settings = SettingsFlow.openSettings();
        SettingsFlow.click(settings, R.string.prefkey_alerts);
        SoundAndNotificationFragment sound = (SoundAndNotificationFragment) SettingsFlow.page(settings);

        CheckBoxPreference customSound = sound.findPreference(settings.getString(R.string.key_useCustomSound));
        sound.onPreferenceChange(customSound, Boolean.TRUE);
        assertTrue(AppPreferences.getInstance(settings).getUseCustomSound());

        CheckBoxPreference permanent = sound.findPreference(settings.getString(R.string.key_usePeripheryNotification));
        permanent.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(settings.getSharedPreferences("hydro_coach_pref_v4", 0)
                .getBoolean(settings.getString(R.string.key_usePeripheryNotification), true));
    }
}
