/*
 * Clicks each root settings entry in turn on one host. Entries that push a page are checked by key
 * and walked back to the root; entries that start a screen are checked by the class of the
 * recorded intent. Share and units are only checked for starting something and for showing a
 * dialog.
 */
package app.prefs;

import android.app.Activity;
import android.content.Intent;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.account.AccountActivity;
import com.zalrano.hydrocoach.ui.pref.PrefActivity;
import com.zalrano.hydrocoach.ui.pref.PrefActivityCurrentTarget;
import com.zalrano.hydrocoach.ui.reminder.ReminderTypeActivity;
import com.zalrano.hydrocoach.ui.reminder.RemindingTimesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each entry of the root settings page reaches its page (pushed in the host) or its screen (by intent). */
@RunWith(RobolectricTestRunner.class)
public class RootPrefFragmentTest {

    @Test
    public void eachRootEntryOpensItsPage() {
        SettingsFlow.returningUser();
        PrefActivity settings = SettingsFlow.openSettings();
        // The host starts on the root page, which every later click expects.
        assertTrue(SettingsFlow.page(settings) instanceof RootPrefFragment);

        assertPage(settings, R.string.prefkey_alerts, "PrefFragmentSoundAndNotification");
        assertPage(settings, R.string.prefkey_achievements, "PrefFragmentAchievements");
        assertPage(settings, R.string.prefkey_bratevel, "PrefFragmentConnections");
        assertPage(settings, R.string.prefkey_settings_display, "PrefFragmentDisplay");
        assertPage(settings, R.string.prefkey_settings_help_new, "PrefFragmentHelp");
        assertPage(settings, R.string.prefkey_promo, "PrefFragmentPromoCode");
        assertPage(settings, R.string.prefkey_change_language, "PrefFragmentTranslation");

        // Screen entries push no page, so the host stays on the root page between these checks.
        assertScreen(settings, R.string.prefkey_account, AccountActivity.class);
        assertScreen(settings, R.string.prefkey_daily_target, PrefActivityCurrentTarget.class);
        assertScreen(settings, R.string.prefkey_reminding_times, RemindingTimesActivity.class);
        assertScreen(settings, R.string.prefkey_reminder_mode, ReminderTypeActivity.class);

        SettingsFlow.click(settings, R.string.prefkey_settings_share);
        Intent share = shadowOf(settings).getNextStartedActivity();
        // Only the presence of a share intent is checked, not its target.
        assertNotNull(share);

        SettingsFlow.click(settings, R.string.prefkey_units);
        // The units entry opens a dialog, not a page or a screen.
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void assertPage(PrefActivity settings, int keyRes, String pageKey) {
        SettingsFlow.click(settings, keyRes);
        assertEquals(pageKey, settings.getCurrentKey());
        // The host's current key and the page's own key must agree.
        assertEquals(pageKey, ((SettingsPageContract) SettingsFlow.page(settings)).getKey());
        // back follows the parent keys to the root page
        while (!"PrefFragmentRoot".equals(settings.getCurrentKey())) {
            settings.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
    }

    private static void assertScreen(PrefActivity settings, int keyRes, Class<? extends Activity> screen) {
        SettingsFlow.click(settings, keyRes);
        // Each call takes the next recorded intent off the queue, so every check sees only its own
        // click's intent.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }
}
