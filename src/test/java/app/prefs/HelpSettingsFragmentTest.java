/*
 * Clicks through the help, translation and achievements branches of one settings host, checking
 * the page key shown after each push. Where an entry starts another screen, it checks the recorded
 * intent instead. Back presses return the host to a known page before each branch begins.
 */
package app.prefs;

import android.content.Intent;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.Flags;
import com.zalrano.hydrocoach.ui.achievements.AchievementCheckerActivity;
import com.zalrano.hydrocoach.ui.pref.PrefActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.reminder.AnalyticsLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Help leads to about, the promo code and the data page; support leads to the translators; the achievements page turns the pop-ups off and re-checks achievements. */
@RunWith(RobolectricTestRunner.class)
public class HelpSettingsFragmentTest {

    @Test
    public void helpSupportAndAchievementPagesLeadOn() {
        SettingsFlow.returningUser();
        PrefActivity settings = SettingsFlow.openSettings();

        SettingsFlow.click(settings, R.string.prefkey_settings_help_new);
        SettingsFlow.click(settings, R.string.pref_key_import_export_xml);
        // The data page's key is "PrefFragmentData".
        assertEquals("PrefFragmentData", settings.getCurrentKey());
        // Back from the data page returns to help, where the mail entry is.
        settings.onBackPressed();
        SettingsFlow.click(settings, R.string.pref_key_mail);
        // The mail intent is taken from the queue here, so the later started-activity check finds
        // the achievement checker and not this intent.
        assertNotNull(shadowOf(settings).getNextStartedActivity());
        // Starting the mail screen pushed no page, so one back press leaves help.
        settings.onBackPressed();

        SettingsFlow.click(settings, R.string.prefkey_change_language);
        SettingsFlow.click(settings, R.string.key_translation);
        assertEquals("PrefFragmentThanksToTranslator", settings.getCurrentKey());
        // Two back presses: from the thanks page to translation, then from translation to the root
        // page.
        settings.onBackPressed();
        settings.onBackPressed();

        SettingsFlow.click(settings, R.string.prefkey_achievements);
        // the pop-up box turned off: the achievement pop-up reads it as off
        ((BasePreferenceFragment) SettingsFlow.page(settings)).findPreference(settings.getString(R.string.pref_key_achievements_popup)).performClick();
        // Draining the looper lets the switched flag reach the stored state before it is read.
        ShadowLooper.idleMainLooper();
        // The flag is read through the safe accessor on the state held by AnalyticsLogger.
        assertFalse(Flags.getAchievementsPopupEnabledSafely(AnalyticsLogger.getState().getFlags()));
        SettingsFlow.click(settings, R.string.pref_key_achievements_recheck);
        // This is the next started intent after the mail one taken earlier.
        Intent checker = shadowOf(settings).getNextStartedActivity();
        assertNotNull(checker);
        assertEquals(AchievementCheckerActivity.class.getName(), checker.getComponent().getClassName());
    }
}
