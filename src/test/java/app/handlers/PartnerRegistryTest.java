/*
 * Compares provider id lists from the registry before and after two transfer types are switched on
 * in the preferences. It then starts a sync from the loaded targets and checks which connector
 * object is held under each id. A fresh Robolectric application starts each test with empty
 * preferences, so nothing is connected at first.
 */
package app.handlers;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import com.zalrano.hydrocoach.partnerconnections.fitbit.FitbitConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import app.bratevel.BrateVelProvider;
import app.bratevel.SyncManager;
import app.googlefit.GoogleFitDataProvider;
import app.prefs2.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The partner registry lists Google Fit, Fitbit and Samsung Health; only a partner with a transfer
 * switched on in the settings counts as connected, and a sync creates a connector only for it.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerRegistryTest {

    /**
     * Maps providers to their ids and keeps list order, so the list assertions check order as well
     * as membership.
     */
    private static ArrayList<String> ids(ArrayList<BrateVelProvider> providers) {
        ArrayList<String> ids = new ArrayList<>();
        for (BrateVelProvider provider : providers) {
            ids.add(provider.getUniqueId());
        }
        return ids;
    }

    @Test
    public void onlyPartnersEnabledInSettingsGetAConnector() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(Arrays.asList("glf", "ftb", "smg"), ids(ProfileStore.getProviders()));
        // No transfer type is enabled yet, so no partner counts as connected.
        assertTrue(ProfileStore.getConnectedProviders(context).isEmpty());

        // the Fitbit page's water export switch (transaction type 11), Google Fit's water import (10)
        AppPreferences.getInstance(context).setPartnerTransactionTypeEnabled("ftb", 11, true);
        // One enabled type per partner is enough to make it count as connected.
        AppPreferences.getInstance(context).setPartnerTransactionTypeEnabled("glf", 10, true);
        // "smg" is missing because nothing was enabled for it, and the two connected ids keep the
        // registry order.
        assertEquals(Arrays.asList("glf", "ftb"), ids(ProfileStore.getConnectedProviders(context)));

        SyncManager sync = new SyncManager();
        // The sync starts from the connected targets only; the two null arguments are passed as
        // the test gives them.
        sync.start(context, ProfileStore.loadSyncTargets(context), System.currentTimeMillis(), null, null);
        // The extras are compared as a set of keys, so the order of connector creation does not
        // matter.
        assertEquals(new HashSet<>(Arrays.asList("glf", "ftb")), sync.syncState.extras.keySet());
        assertTrue(sync.syncState.extras.get("glf") instanceof GoogleFitDataProvider);
        assertTrue(sync.syncState.extras.get("ftb") instanceof FitbitConnection);
        // Stopping the sync ends the work that start began.
        sync.stop();
    }
}
