/*
 * Runs the partner sync job against a local Fitbit server and checks what it writes into the
 * signed-in user's diary in the test Firebase database. setUp points FitbitClient at the server
 * through a system property and tearDown removes it. Each test seeds the database, connects Fitbit
 * with reading drinks on, and adds water logs on the server. runSyncJob then starts the job
 * service and polls its syncTask until it stops. read returns a node's snapshot once the main
 * looper has delivered it.
 */
package com.zalrano.hydrocoach.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import app.bratevel.PartnerConnector;
import app.reminder.AnalyticsLogger;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.partnerconnections.fitbit.FitbitInfo;
import com.zalrano.hydrocoach.partnerconnections.fitbit.FitbitTestAccount;
import com.zalrano.hydrocoach.partnerconnections.fitbit.retrofit.FitbitClient;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.After;
import org.junit.Before;
import com.zalrano.hydrocoach.receiver.ReminderTestData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import dates.DateKeys;
import fitbitserver.LocalFitbitServer;
import reminder2.ReminderWindows;

/**
 * The partner sync job with Fitbit connected for reading drinks: the day's drink on the local
 * Fitbit replacement comes into the diary as a drink from Fitbit, and the day's total grows by it.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerSyncJobImportTest {

    private LocalFitbitServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, so water logs and the expired token set by one test do not
        // carry into the next.
        server = new LocalFitbitServer();
        // The URL must be set before any Fitbit client is built in the test, because the client
        // picks up the base URL from this property.
        System.setProperty(FitbitClient.BASE_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void tearDown() {
        // Cleared before the server stops, so no later code in the same JVM reaches a server that
        // is gone.
        System.clearProperty(FitbitClient.BASE_URL_PROPERTY);
        server.shutdown();
    }

    /**
     * Fixed to uid u1, the same uid the import test signs in with, so reads and writes share one
     * user node.
     */
    private static DatabaseReference user() {
        return FirebaseDatabase.getInstance().getReference().child("users").child("u1");
    }

    private static DataSnapshot read(DatabaseReference ref) {
        // A one-slot array, because the anonymous listener can only write to an effectively final
        // local.
        final DataSnapshot[] value = new DataSnapshot[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot;
            }
            // A cancelled read leaves the slot null, so the caller's next dereference fails the
            // test.
            @Override public void onCancelled(DatabaseError error) { }
        });
        // The single-value callback arrives through the main looper, so it must be idled before
        // the slot holds a snapshot.
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    @Test
    public void syncJobImportsTheDaysFitbitDrink() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The database and auth instances are process-wide, so they are reset before signing in to
        // drop data left by earlier tests.
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseAuth.signInForTests("u1", "Ann", "ann@example.invalid");
        Map<String, Object> target = new HashMap<>();
        target.put("sm", 2_000_000_000L);
        user().child("trgt").child(DateKeys.dayKey(new DateTime().minusDays(3))).setValue(target);
        Map<String, Object> profile = new HashMap<>();
        profile.put("nam", "Ann");
        user().child("prf").child("prof").setValue(profile);
        // Idles the looper so the seeded target and profile are written before the app's state is
        // loaded from them.
        ShadowLooper.idleMainLooper();
        AnalyticsLogger.log(null);
        ShadowLooper.idleMainLooper();

        // Fitbit connected (a token with the nutrition scope), reading drinks switched on; the Fitbit
        // account lives in this device's time zone
        FitbitTestAccount.connectInDeviceZone(context, server);
        // Only reading is switched on, so the job imports from Fitbit and is not expected to send
        // drinks.
        new FitbitInfo().setTransactionTypeEnabledInSettings(context, PartnerConnector.READ_DRINKS, true);

        // The same DateTime gives the yyyy-MM-dd date of the Fitbit log and the diary day key, so
        // the imported drink lands under the day the test reads.
        DateTime day = ReminderWindows.findTodayWindow(AnalyticsLogger.getState().getReminder()).startOfToday;
        String fitbitLog = server.addWaterLog(330f, DateTimeFormat.forPattern("yyyy-MM-dd").print(day));

        runSyncJob();

        DataSnapshot drinks = read(user().child("drnk").child(DateKeys.dayKey(day)));
        // Exactly one child: the seed wrote no drinks for this day, so any second entry would be a
        // duplicate import.
        assertEquals(1, drinks.getChildrenCount());
        DataSnapshot drink = drinks.getChildren().iterator().next();
        // The 330 logged on Fitbit is expected as 330_000_000 in amt, a factor of one million.
        assertEquals(330_000_000L, ((Number) drink.child("amt").getValue()).longValue());
        assertEquals("ftb", drink.child("conFrm").getValue());
        assertNotNull(drink.child("conRes").getValue());
        assertEquals(fitbitLog, drink.child("conRes").child("id").getValue());
        // The day's total equals the one drink's amount, since the day held no drinks before the
        // sync.
        assertEquals(330_000_000L, ((Number) read(user().child("drnk-i").child(DateKeys.dayKey(day))).getValue()).longValue());
    }

    @Test
    public void aFitbitErrorKeepsTheImportedDrink() throws Exception {
        // Runs the whole import test first, so the diary already holds the imported 330_000_000
        // and the server still has the log.
        syncJobImportsTheDaysFitbitDrink();
        // the token has expired: Fitbit answers the next sync's read with 401
        server.expiredToken = "token-1";
        runSyncJob();

        DateTime day = ReminderWindows.findTodayWindow(AnalyticsLogger.getState().getReminder()).startOfToday;
        // After the failed read the day's total is unchanged, so an error response must not clear
        // or reduce the imported drink.
        assertEquals(330_000_000L, ((Number) read(user().child("drnk-i").child(DateKeys.dayKey(day))).getValue()).longValue());
    }

    @Test
    public void aSecondStartLeavesTheRunningSyncsServiceRunning() {
        Context context = RuntimeEnvironment.getApplication();
        FitbitTestAccount.connectInDeviceZone(context, server);
        new FitbitInfo().setTransactionTypeEnabledInSettings(context, PartnerConnector.READ_DRINKS, true);
        ServiceController<PartnerConnectionActualDataSyncService> controller =
                Robolectric.buildService(PartnerConnectionActualDataSyncService.class).create();
        PartnerConnectionActualDataSyncService service = controller.get();
        service.onStartCommand(new Intent("partner.action.sync"), 0, 1);
        // The first start must leave the sync running, or the second start would have nothing to
        // interrupt.
        assertTrue(service.syncTask.running);

        service.onStartCommand(new Intent("partner.action.sync"), 0, 2);
        // stopSelf(int) stops the service, and so its sync, only for the newest start id
        assertNotEquals(2, Shadows.shadowOf(service).getStopSelfId());
        // Destroys the service so its sync does not outlive the test.
        controller.destroy();
    }

    /** Starts the partner sync job and waits until its sync has finished. */
    private static void runSyncJob() throws InterruptedException {
        PartnerConnectionActualDataSyncJobService service =
                Robolectric.buildService(PartnerConnectionActualDataSyncJobService.class).create().get();
        // onStartJob returning true means the job keeps working after the call returns, which is
        // why the loop below waits for it.
        assertTrue(service.onStartJob(ReminderTestData.jobParameters(0, new android.os.PersistableBundle(), new android.os.Bundle())));
        // A 20-second deadline; the loop idles the main looper and sleeps 20 ms per pass so the
        // background sync can run and post its results.
        long end = System.currentTimeMillis() + 20000;
        while (service.syncTask.running && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Fails here, not later, if the sync is still running at the deadline.
        assertFalse("partner sync finished", service.syncTask.running);
        // A last idle delivers work posted just as running turned false, such as database writes.
        ShadowLooper.idleMainLooper();
    }
}
