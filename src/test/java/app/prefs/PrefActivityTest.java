package app.prefs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pref.PrefActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import units.UnitType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings host keeps one page at a time by key, goes back along the parent keys and, leaving, tells the main screen to refresh. */
@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {

    @Test
    public void pagesByKeyAndBackToTheMainScreenRefreshingIt() {
        SettingsFlow.returningUser();
        PrefActivity settings = SettingsFlow.openSettings();

        SettingsFlow.click(settings, R.string.prefkey_settings_help_new);
        assertEquals("PrefFragmentHelp", settings.getCurrentKey());
        SettingsFlow.click(settings, R.string.pref_key_version);
        assertEquals("PrefFragmentAbout", settings.getCurrentKey());
        // one page at a time, found under its key
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag("PrefFragmentAbout") instanceof AboutPrefFragment);

        settings.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("PrefFragmentHelp", settings.getCurrentKey());
        settings.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("PrefFragmentRoot", settings.getCurrentKey());

        // the unit chosen on the root page changes the main screen's numbers: it must refresh
        SettingsFlow.click(settings, R.string.prefkey_units);
        DialogInterface units = ShadowDialog.getLatestDialog();
        new SettingsChoiceListener(1, SettingsFlow.page(settings), UnitType.METRIC).onClick(units, 1);
        ShadowLooper.idleMainLooper();

        settings.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Intent result = shadowOf(settings).getResultIntent();
        assertTrue(result.getBooleanExtra("pref.refresh.main", false));
    }
}
