/*
 * Opens the promo code page from the root settings, submits a code made only of spaces and checks
 * the input's error text. It also checks that the page is still attached and that no main-screen
 * recreate was asked for.
 */
package app.prefs;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pref.PrefActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The promo code page refuses an empty code and unlocks nothing. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeFragmentTest {

    @Test
    public void anEmptyCodeIsRefused() {
        SettingsFlow.returningUser();
        PrefActivity settings = SettingsFlow.openSettings();
        SettingsFlow.click(settings, R.string.prefkey_promo);
        PromoCodeFragment promo = (PromoCodeFragment) SettingsFlow.page(settings);

        // A whitespace-only code is expected to count as empty.
        promo.codeInput.setText("   ");
        promo.submitButton.performClick();
        ShadowLooper.idleMainLooper();

        // getError returns a CharSequence, so it is compared as a String; a missing error would
        // appear as "null".
        assertEquals(settings.getString(R.string.Promo_code_error_code_empty), String.valueOf(promo.codeInput.getError()));
        assertFalse(promo.host == null);
        // The check passes if there is no result intent at all, or if one exists without the
        // recreate flag.
        assertFalse(settings.resultIntent != null && settings.resultIntent.getBooleanExtra("pref.recreate.main", false));
    }
}
