/*
 * Opens the display page, opens the theme dialog and drives the dialog's choice listener directly.
 * It then checks the theme through the preferences getter, through the raw stored value and
 * through the global night mode.
 */
package app.prefs;

import androidx.appcompat.app.AppCompatDelegate;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pref.PrefActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.prefs2.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Choosing the dark app theme on the display page stores it and applies it. */
@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsFragmentTest {

    @Test
    public void theThemeChoiceIsStoredAndApplied() {
        SettingsFlow.returningUser();
        PrefActivity settings = SettingsFlow.openSettings();
        SettingsFlow.click(settings, R.string.prefkey_settings_display);
        // The page is cast to DisplaySettingsFragment so that it can be handed to the listener.
        DisplaySettingsFragment display = (DisplaySettingsFragment) SettingsFlow.page(settings);

        SettingsFlow.click(settings, R.string.pref_key_theme_main);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The listener gets the current theme id, from before the change, as its starting value.
        int current = AppPreferences.getInstance(settings).getAppThemeId();
        // the dialog's second row is "dark"
        new ThemeChoiceListener(current, 0, display).onClick(ShadowDialog.getLatestDialog(), 1);
        ShadowLooper.idleMainLooper();

        // The getter returns 2 for the row that the comment above names as dark.
        assertEquals(2, AppPreferences.getInstance(settings).getAppThemeId());
        // The raw value under "appThemeId" in "hydro_coach_pref_v4" differs from the getter's
        // value, so the test checks both.
        assertEquals(20, settings.getSharedPreferences("hydro_coach_pref_v4", 0).getInt("appThemeId", -1));
        // Applying the theme sets the process-wide default night mode to always night.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
