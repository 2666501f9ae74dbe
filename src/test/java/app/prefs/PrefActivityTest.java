/*
 * The first test walks down and back up the page keys of one settings host. It then changes the
 * unit on the root page and checks that leaving the root finishes the host with a refresh flag for
 * the main screen. The second test opens the host straight on the connections page, starts the
 * Fitbit sign-in and checks that the app answers the return address. It delivers that address to
 * the running host and checks that the token is stored and the transfer is on.
 */
package app.prefs;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pref.PrefActivity;

import app.prefs2.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import units.UnitType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings host keeps one page at a time by key, goes back along the parent keys and, leaving, tells the main screen
 * to refresh; it answers the Fitbit sign-in's return address and hands it to the Fitbit page.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {

    @Test
    public void pagesByKeyAndBackToTheMainScreenRefreshingIt() {
        SettingsFlow.returningUser();
        PrefActivity settings = SettingsFlow.openSettings();

        SettingsFlow.click(settings, R.string.prefkey_settings_help_new);
        // The help page's key is "PrefFragmentHelp".
        assertEquals("PrefFragmentHelp", settings.getCurrentKey());
        SettingsFlow.click(settings, R.string.pref_key_version);
        assertEquals("PrefFragmentAbout", settings.getCurrentKey());
        // one page at a time, found under its key
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag("PrefFragmentAbout") instanceof AboutPrefFragment);

        // Each back press is drained before its key is checked, because the fragment change is
        // committed on the looper.
        settings.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("PrefFragmentHelp", settings.getCurrentKey());
        settings.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("PrefFragmentRoot", settings.getCurrentKey());

        // the unit chosen on the root page changes the main screen's numbers: it must refresh
        SettingsFlow.click(settings, R.string.prefkey_units);
        // The units dialog opened by the click is the latest dialog.
        DialogInterface units = ShadowDialog.getLatestDialog();
        // Driving the listener directly picks row 1 without touching the dialog's list.
        new SettingsChoiceListener(1, SettingsFlow.page(settings), UnitType.METRIC).onClick(units, 1);
        ShadowLooper.idleMainLooper();

        settings.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back on the root page finishes the host instead of popping a page.
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Intent result = shadowOf(settings).getResultIntent();
        // The unit change is what set the refresh flag that the main screen reads from the result.
        assertTrue(result.getBooleanExtra("pref.refresh.main", false));
    }

    @Test
    public void fitbitSignInReturnsToItsConnectionPage() {
        SettingsFlow.returningUser();
        Application app = RuntimeEnvironment.getApplication();
        // The host starts directly on the "PrefFragmentConnections" page instead of the root page.
        ActivityController<PrefActivity> host = Robolectric.buildActivity(PrefActivity.class,
                PrefActivity.newIntent(app, 24, "PrefFragmentConnections", false, null)).setup();
        ShadowLooper.idleMainLooper();
        BasePreferenceFragment partners = (BasePreferenceFragment) SettingsFlow.page(host.get());
        // Clicking the "ftb" entry pushes the Fitbit connection page.
        partners.onPreferenceClick(partners.findPreference("ftb"));
        ShadowLooper.idleMainLooper();
        ConnectionsPrefFragment fitbit = (ConnectionsPrefFragment) SettingsFlow.page(host.get());
        // sending drinks to Fitbit opens Fitbit's sign-in in the browser
        fitbit.onPreferenceClick(fitbit.findPreference("11_partner_connection_pref_key"));
        ShadowLooper.idleMainLooper();
        // The sign-in intent is recorded on the application shadow, and its URL carries the return
        // address that the rest of the test uses.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("redirect_uri=hydrocoach://fitbit.logincallback"));

        // the sign-in returns to that address, which the system hands to the app's screen that answers it
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("hydrocoach://fitbit.logincallback"
                + "#access_token=token-1&user_id=u-1&scope=nutrition&expires_in=31536000")).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity consults the manifest's intent filters, so this checks that the app
        // declares a browsable handler for the address.
        ResolveInfo answer = app.getPackageManager().resolveActivity(back, 0);
        assertNotNull("a screen of the app answers the return address", answer);
        assertEquals(PrefActivity.class.getName(), answer.activityInfo.name);
        // The return intent reaches the already running host through onNewIntent, as the system
        // would deliver it, rather than through a new activity.
        host.pause().stop().newIntent(back).restart().start().resume();
        ShadowLooper.idleMainLooper();

        // The token is taken from the fragment part of the return address and stored under
        // "ftb_oauth_access_token".
        assertEquals("token-1", AppPreferences.getInstance(app).prefs.getString("ftb_oauth_access_token", null));
        // Sign-in success switches on transfer type 11, the one whose click started the sign-in.
        assertTrue(fitbit.partner.getInfo().isTransactionTypeEnabledInSettings(app, 11));
    }
}
