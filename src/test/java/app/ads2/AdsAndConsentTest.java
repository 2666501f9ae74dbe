/*
 * Checks how MainActivity starts consent and ads for an unpaid user compared with one holding a
 * granted purchase. Before each test, ProTestData seeds an unpaid signed-in user with a goal.
 * launch runs the startup provider and builds the launcher activity, openStatistics switches the
 * drawer to the statistics section, and idle advances the main looper two simulated seconds after
 * each step. The show-ads and pro flags are read from the session data in
 * AnalyticsLogger.getState().
 */
package app.ads2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.startup.InitializationProvider;

import ads.WidgetRequestCodes;
import app.dashboard.DashboardFragment;
import app.reminder.AnalyticsLogger;

import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.revenuecat.purchases.Purchases;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.pro.ProTestData;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Ads and consent: the main screen asks for the ad consent ("not required" on the consent
 * stand-in) and starts the ads SDK for an unpaid user, whose statistics section then requests its
 * banner (the ad stand-in fills none); once the pro purchase that the billing stand-in reports (only
 * through the test's own grant) is imported, the main screen asks for no consent and shows no banner.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsAndConsentTest {
    @Before
    public void signedInUserWithGoal() {
        ProTestData.unpaidUserWithGoal("ads-user", "Ads User", "ads@hydrocoach.invalid");
    }

    @Test
    public void unpaidUserGetsConsentCheckAndBannerRequest() {
        MainActivity main = launch();
        assertTrue(UserData.getShowAds(AnalyticsLogger.getState().data));
        assertNotNull("the consent is asked for", main.consentHandler);
        assertEquals(ConsentInformation.ConsentStatus.NOT_REQUIRED, main.consentHandler.consentInformation.getConsentStatus());
        // The AdManager from WidgetRequestCodes.getInstance() is the one the launch worked with,
        // so its flags show what the launch started.
        AdManager ads = WidgetRequestCodes.getInstance();
        assertTrue("the ads SDK is started", ads.initialized.get());
        // An empty loadingIds means the interstitial request has completed, so isReady being false
        // shows that no ad was filled.
        assertTrue("the interstitial request is answered", ads.loadingIds.isEmpty());
        assertFalse("the stand-in fills no interstitial", ads.isReady());

        openStatistics(main);
        AdView banner = (AdView) main.getWindow().getDecorView().findViewWithTag("banner-ad");
        assertNotNull("the statistics banner is requested", banner);
        // The banner's unit id must match the one AdManager gives for id 35.
        assertEquals(AdManager.getAdUnitId(35), banner.getAdUnitId());
        assertEquals("the stand-in fills no banner", 0, banner.getChildCount());
    }

    @Test
    public void proUserIsAskedNoConsentAndGetsNoBanner() {
        // The grant must come before the first launch, which imports the purchase into the
        // session.
        Purchases.grantProductForTests("pro_lifetime");
        // the first start imports the purchase the billing service reports
        MainActivity first = launch();
        assertTrue(UserData.getHasProFeatures(AnalyticsLogger.getState().data));
        assertFalse(UserData.getShowAds(AnalyticsLogger.getState().data));
        // Finishing and idling lets the first activity tear down, so the second launch starts from
        // the imported pro state.
        first.finish();
        idle();

        MainActivity main = launch();
        // A null consentHandler means the consent flow was never created.
        assertNull("no consent is asked for", main.consentHandler);

        openStatistics(main);
        assertNull("no banner is requested", main.getWindow().getDecorView().findViewWithTag("banner-ad"));
    }

    private static MainActivity launch() {
        Robolectric.setupContentProvider(InitializationProvider.class, "com.zalrano.hydrocoach.androidx-startup");
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        idle();
        return main;
    }

    private static void openStatistics(MainActivity main) {
        main.drawer.openDrawer();
        // The fragment check below confirms that drawer item 30 put a DashboardFragment in the
        // container.
        main.drawer.setSelection(30, true);
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(2131427579) instanceof DashboardFragment);
    }

    private static void idle() {
        // Two simulated seconds per step give the consent, ad and fragment callbacks posted to the
        // main looper time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
