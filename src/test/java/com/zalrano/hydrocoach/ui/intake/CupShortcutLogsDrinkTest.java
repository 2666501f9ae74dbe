/*
 * Follows the whole shortcut path. The cup menu pins a shortcut through ShortcutManager, that
 * shortcut's own intent starts MainActivity, and the main screen logs the drink on another thread.
 * Because that write does not run on the main looper, both tests poll with short sleeps instead of
 * idling the looper. The Fitbit test points FitbitClient at a LocalFitbitServer through a system
 * property. It clears the property in finally, so later tests reach no leftover server.
 */
package com.zalrano.hydrocoach.ui.intake;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.partnerconnections.fitbit.FitbitInfo;
import com.zalrano.hydrocoach.partnerconnections.fitbit.FitbitTestAccount;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.FitbitClient;
import com.zalrano.hydrocoach.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.bratevel.PartnerConnector;
import app.intake.listeners.CupMenuItemListener;
import app.reminder.AnalyticsLogger;
import fitbitserver.LocalFitbitServer;

import static com.zalrano.hydrocoach.ui.intake.IntakeTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A cup pinned as a launcher shortcut; the shortcut starts the main screen, which logs that cup
 * (and sends it to a connected Fitbit).
 */
@RunWith(RobolectricTestRunner.class)
public class CupShortcutLogsDrinkTest {

    /** Pins cup c2 from its menu in the intake grid and starts the main screen from the shortcut. */
    private static void pinAndStartTheShortcut() {
        Intent intent = new Intent(context(), IntakeActivity.class).putExtra("intake.mode", 1);
        IntakeActivity intake = Robolectric.buildActivity(IntakeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // layout_sticky is the item that pins the cup; the listener must report the click as
        // handled.
        assertTrue(new CupMenuItemListener(intake, AnalyticsLogger.getState().getEntry("c2"))
                .onMenuItemClick(new RoboMenuItem(R.id.layout_sticky)));

        List<ShortcutInfo> pinned = context().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        // Exactly one pinned shortcut is expected. None, or more than one, means the menu item
        // pinned something else.
        assertEquals(1, pinned.size());
        // The shortcut's stored intent is used as it is, so any extras the pin added reach
        // MainActivity unchanged.
        Robolectric.buildActivity(MainActivity.class, pinned.get(0).getIntent()).setup();
    }

    @Test
    public void shortcutLogsItsCup() throws InterruptedException {
        signIn();
        pinAndStartTheShortcut();

        // the drink is written from the drink-log thread
        long expected = TODAY + CUP2 * 80 / 100;
        Object total = null;
        // Polls up to 100 times at 50 ms, about 5 s, until the total matches. A null read means
        // nothing has been written yet.
        for (int i = 0; i < 100 && (total == null || ((Number) total).longValue() != expected); i++) {
            Thread.sleep(50);
            total = read("drnk-i/" + today());
        }
        assertEquals(expected, ((Number) total).longValue());
        // The shortcut also counts the cup's use, as a tap in the grid does.
        assertEquals(2L, ((Number) read("cps/c2/use")).longValue());
    }

    @Test
    public void shortcutSendsItsCupToFitbit() throws Exception {
        LocalFitbitServer server = new LocalFitbitServer();
        // Set before signIn and connect, so any Fitbit client built afterwards uses the local
        // server.
        System.setProperty(FitbitClient.BASE_URL_PROPERTY, server.baseUrl());
        try {
            signIn();
            // Fitbit connected (a token with the nutrition scope), sending drinks switched on
            FitbitTestAccount.connect(context());
            new FitbitInfo().setTransactionTypeEnabledInSettings(context(), PartnerConnector.WRITE_DRINKS, true);
            pinAndStartTheShortcut();

            // sent from the drink-log thread: 500 ml at 80 %
            for (int i = 0; i < 100 && server.waterLogs.isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals(1, server.waterLogs.size());
            // The amount arrives as a float, hence the 0.5 tolerance around 400.
            assertEquals(400f, server.waterLogs.values().iterator().next().amount, 0.5f);
        } finally {
            System.clearProperty(FitbitClient.BASE_URL_PROPERTY);
            server.shutdown();
        }
    }
}
