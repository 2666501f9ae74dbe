package com.zalrano.hydrocoach.ui.intake;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.bratevel.PartnerConnector;
import app.bratevel.SyncManager;
import app.diary.DiaryDayFragment;
import app.diary.DiaryPage;
import com.zalrano.hydrocoach.partnerconnections.fitbit.FitbitInfo;
import com.zalrano.hydrocoach.partnerconnections.fitbit.FitbitTestAccount;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.FitbitClient;
import com.zalrano.hydrocoach.services.DrinkLogCrudService;
import com.zalrano.hydrocoach.ui.MainActivity;
import fitbitserver.LocalFitbitServer;

import static com.zalrano.hydrocoach.ui.intake.IntakeTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A cup tapped in the intake grid with Fitbit connected: the main screen's partner sync sends it
 * before the drink-log service's partner pass runs; Fitbit still gets it once, and the next import
 * brings nothing back into the diary.
 */
@RunWith(RobolectricTestRunner.class)
public class CupTapSentOnceToFitbitTest {

    @Test
    public void mainScreenSyncFirstSendsTheCupOnce() throws Exception {
        LocalFitbitServer server = new LocalFitbitServer();
        System.setProperty(FitbitClient.BASE_URL_PROPERTY, server.baseUrl());
        try {
            signIn();
            // Fitbit connected (a token with the nutrition scope), reading and sending drinks switched on
            FitbitTestAccount.connectInDeviceZone(context(), server);
            new FitbitInfo().setTransactionTypeEnabledInSettings(context(), PartnerConnector.READ_DRINKS, true);
            new FitbitInfo().setTransactionTypeEnabledInSettings(context(), PartnerConnector.WRITE_DRINKS, true);

            // tap cup c1 (250 ml) for today; the tap starts the drink-log service
            shadowOf((Application) context()).clearStartedServices();
            Intent intent = new Intent(context(), IntakeActivity.class).putExtra("intake.day", -5364666000000L).putExtra("intake.mode", 1);
            IntakeActivity intake = Robolectric.buildActivity(IntakeActivity.class, intent).setup().get();
            ShadowLooper.idleMainLooper();
            tapCup(intake, "c1");
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf((Application) context()).getNextStartedService();
            assertEquals(DrinkLogCrudService.class.getName(), started.getComponent().getClassName());

            // the main screen's sync sends today's drinks (d1 and the cup), then the service's partner pass runs
            runMainScreenSync();
            assertEquals(2, server.waterLogs.size());
            DrinkLogCrudService service = Robolectric.buildService(DrinkLogCrudService.class, started)
                    .create().startCommand(0, 1).get();
            for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            // the next sync imports from Fitbit: each drink went there once, so nothing comes back
            runMainScreenSync();

            assertEquals(2, server.waterLogs.size());
            assertEquals(TODAY + CUP, ((Number) read("drnk-i/" + today())).longValue());
        } finally {
            System.clearProperty(FitbitClient.BASE_URL_PROPERTY);
            server.shutdown();
        }
    }

    /**
     * Starts the main screen and waits for the end of its sync. Today's page starts the sync in the same step that
     * marks its drinks loaded, and the sync's report clears pendingLoad; a fast sync can start and end inside one
     * idle of the main looper, so its manager need not be seen.
     */
    private static void runMainScreenSync() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        boolean finished = false;
        for (int i = 0; i < 400 && !finished; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            DiaryPage page = main.diaryFragment == null ? null : main.diaryFragment.getCurrentPage();
            SyncManager sync = page == null ? null : main.diaryFragment.pendingLoad;
            finished = page instanceof DiaryDayFragment && ((DiaryDayFragment) page).drinksLoaded && (sync == null || !sync.running);
        }
        assertTrue("main screen sync finished", finished);
        ShadowLooper.idleMainLooper();
    }
}
