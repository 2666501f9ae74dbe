/*
 * Drives the settings host straight to the connections page with the health platform reported
 * installed but its permission refused, opens the partner row keyed "smg" and ticks the water
 * import box. After the looper runs, three things must all show no connection: the box, the stored
 * setting for transaction type 10, and the profile's connected providers.
 */
package app.prefs;

import android.content.Context;

import androidx.preference.CheckBoxPreference;

import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.zalrano.hydrocoach.ui.pref.PrefActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.handlers.ProfileStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Switching on Samsung Health's water import when Samsung Health refuses the permission leaves the connection off. */
@RunWith(RobolectricTestRunner.class)
public class SamsungHealthRefusedTest {

    @After
    public void tearDown() {
        // Clears the installed and permission flags set in the test, so the next test starts from
        // the store's default state.
        HealthDataStore.resetForTests();
    }

    @Test
    public void refusedPermissionLeavesSamsungHealthOff() {
        SettingsFlow.returningUser();
        HealthDataStore.setPlatformInstalledForTests(true);
        HealthPermissionManager.setPermissionsGrantedForTests(false);
        // Opens on the connections page rather than the root page that SettingsFlow.openSettings
        // uses, so one click reaches the partner page.
        PrefActivity settings = Robolectric.buildActivity(PrefActivity.class, PrefActivity.newIntent(
                org.robolectric.RuntimeEnvironment.getApplication(), 24, "PrefFragmentConnections", false, null)).setup().get();
        ShadowLooper.idleMainLooper();
        Context context = settings;

        BasePreferenceFragment partners = (BasePreferenceFragment) SettingsFlow.page(settings);
        partners.onPreferenceClick(partners.findPreference("smg"));
        ShadowLooper.idleMainLooper();
        assertEquals("PrefFragmentPartnerConnection", settings.getCurrentKey());

        ConnectionsPrefFragment samsung = (ConnectionsPrefFragment) SettingsFlow.page(settings);
        // Checks that the page is usable, so a failing assert below comes from the refused
        // permission and not from a disabled screen.
        assertTrue(samsung.getPreferenceScreen().isEnabled());
        CheckBoxPreference waterImport = samsung.findPreference("10_partner_connection_pref_key");
        samsung.onPreferenceClick(waterImport);
        ShadowLooper.idleMainLooper();

        assertFalse(waterImport.isChecked());
        assertFalse(samsung.partner.getInfo().isTransactionTypeEnabledInSettings(context, 10));
        assertTrue(ProfileStore.getConnectedProviders(context).isEmpty());
    }
}
