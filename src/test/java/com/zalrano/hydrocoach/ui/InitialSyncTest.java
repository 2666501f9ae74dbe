/*
 * Covers the gate's branch for a pending initial sync. With the sync flag set in AppPreferences, a
 * launch must open InitialSyncActivity and finish the main screen. Where the sync screen goes next
 * depends on whether the account has a goal. The first test uses the returning user, whose goal
 * for today is already in the database. The second signs in a user with no stored data, which must
 * end on the quick goal.
 */
package com.zalrano.hydrocoach.ui;

import android.app.Activity;

import com.zalrano.hydrocoach.ui.firstuse.InitialSyncActivity;
import com.zalrano.hydrocoach.ui.firstuse.QuickGoalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs2.AppPreferences;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Before;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * After a sign-in the gate sends the user to the initial sync first; the sync pulls the account's
 * data and opens the main screen when a goal is stored, the quick goal when none is.
 */
@RunWith(RobolectricTestRunner.class)
public class InitialSyncTest {
    /** The device is online (Robolectric's active network reports no capabilities by default). */
    @Before
    public void online() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The capabilities are attached to whatever getActiveNetwork returns, so lookups on that
        // network report internet access.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void pendingSyncOfAnAccountWithAGoalEndsOnTheMainScreen() {
        StartFlow.returningUser();
        // The flag is set after returningUser and before the launch, so the gate sees it when the
        // main screen starts.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setNeedsInitialDataSync(true);
        MainActivity main = StartFlow.launch();
        Activity sync = StartFlow.next(main);
        assertTrue(sync instanceof InitialSyncActivity);
        assertTrue(main.isFinishing());

        assertTrue(StartFlow.next(sync) instanceof MainActivity);
        // The sync must also clear the flag once it has handed over to the main screen.
        assertFalse(AppPreferences.getInstance(sync).getNeedsInitialDataSync());
    }

    @Test
    public void pendingSyncOfANewAccountEndsOnTheQuickGoal() {
        StartFlow.freshInstall();
        // The new uid has nothing under it, because freshInstall reset the database, so there is
        // no goal to find.
        com.google.firebase.auth.FirebaseAuth.signInForTests("new-user", "New User", "new@hydrocoach.invalid");
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setNeedsInitialDataSync(true);
        Activity sync = StartFlow.next(StartFlow.launch());
        assertTrue(sync instanceof InitialSyncActivity);
        assertTrue(StartFlow.next(sync) instanceof QuickGoalActivity);
    }
}
