/*
 * One test seeds five days of drinks and a per-day total, then builds the delete screen directly
 * with a date range and checks which day keys are left. The other test walks the settings from
 * help to data to delete-all, confirms the dialog and builds the delete screen from the intent
 * that settings started. Robolectric records started activities but does not launch them, which is
 * why the test builds the screen from that intent. All database reads go through a single-value
 * listener that only fires when the main looper is drained.
 */
package app.prefs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.ui.pref.DeleteDataActivity;
import com.zalrano.hydrocoach.ui.pref.PrefActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dates.DateKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Delete data: the drinks of a date range go, and only those; deleting all data (help, data page) removes the user's data and account and signs out. */
@RunWith(RobolectricTestRunner.class)
public class DeleteDataActivityTest {

    @Test
    public void deletingARangeRemovesExactlyTheDrinksOfThoseDays() {
        SettingsFlow.returningUser();
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        // Days 0 to 4 back, with today as day 0. Each day gets one drink under drnk/<day>/d<n> and
        // a total under drnk-i/<day>.
        for (int daysBack = 0; daysBack < 5; daysBack++) {
            String day = DateKeys.dayKey(today.minusDays(daysBack));
            Map<String, Object> drink = new HashMap<>();
            // Each drink and each day total is 250 * 1_000_000.
            drink.put("am", 250L * 1000000L);
            SettingsFlow.userRef().child("drnk").child(day).child("d" + daysBack).setValue(drink);
            SettingsFlow.userRef().child("drnk-i").child(day).setValue(250L * 1000000L);
        }
        // Draining the looper commits the ten writes before the delete screen reads them.
        ShadowLooper.idleMainLooper();

        // The settings activity only supplies the context for the delete intent.
        PrefActivity settings = SettingsFlow.openSettings();
        // days 1 to 3 back, as the range picker of the data page gives them
        DeleteDataActivity delete = Robolectric.buildActivity(DeleteDataActivity.class,
                DeleteDataActivity.createIntent(settings, false, false, true,
                        today.minusDays(3).getMillis(), today.minusDays(1).getMillis())).setup().get();
        // The deletion runs asynchronously and finishes once the looper is drained.
        ShadowLooper.idleMainLooper();

        // With the range from the start of day 3 back to the start of day 1 back, days 1, 2 and 3
        // go and days 4 and 0 stay. Day 1 goes even though the range ends at its start. The list
        // is compared in the order the read returns the keys, oldest first here.
        List<String> expected = Arrays.asList(DateKeys.dayKey(today.minusDays(4)), DateKeys.dayKey(today));
        assertEquals(expected, keys("drnk"));
        // The day totals are removed for exactly the same days as the drinks.
        assertEquals(expected, keys("drnk-i"));
    }

    @Test
    public void deletingAllDataSignsOut() {
        SettingsFlow.returningUser();
        // deleting the account needs a network: the device is online
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The shadow reports internet capability on the active network, so the delete screen sees
        // the device as online.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // The reference is taken while the user is still signed in, so the final check reads this
        // user's node after the sign-out.
        com.google.firebase.database.DatabaseReference user = SettingsFlow.userRef();
        PrefActivity settings = SettingsFlow.openSettings();
        // help -> data -> delete all data, confirmed
        SettingsFlow.click(settings, com.zalrano.hydrocoach.R.string.prefkey_settings_help_new);
        SettingsFlow.click(settings, com.zalrano.hydrocoach.R.string.pref_key_import_export_xml);
        SettingsFlow.click(settings, com.zalrano.hydrocoach.R.string.pref_key_delete_all_data);
        // The delete-all entry opens a confirmation dialog, and it is the latest dialog shown.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming only records a start of the delete screen, and the test then builds that
        // screen from the recorded intent.
        Intent delete = shadowOf(settings).getNextStartedActivity();
        assertEquals(DeleteDataActivity.class.getName(), delete.getComponent().getClassName());
        Robolectric.buildActivity(DeleteDataActivity.class, delete).setup();
        ShadowLooper.idleMainLooper();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // No child keys are left under the user's node.
        assertEquals(Collections.emptyList(), keys(user));
    }

    /**
     * Reads the child keys of one node under the current user.
     */
    private static List<String> keys(String node) {
        return keys(SettingsFlow.userRef().child(node));
    }

    private static List<String> keys(com.google.firebase.database.DatabaseReference ref) {
        final List<String> keys = new ArrayList<>();
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Keys are collected in the order the snapshot returns its children.
                for (DataSnapshot child : snapshot.getChildren()) keys.add(child.getKey());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The listener fires only while the looper is drained, so the list is filled by the time
        // it is returned.
        ShadowLooper.idleMainLooper();
        return keys;
    }
}
