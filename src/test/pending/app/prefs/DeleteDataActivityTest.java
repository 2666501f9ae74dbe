package app.prefs;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dates.DateKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Delete data: the drinks of a date range go, and only those; deleting all data removes the account and signs out. */
@RunWith(RobolectricTestRunner.class)
public class DeleteDataActivityTest {

    @Test
    public void deletingARangeRemovesExactlyTheDrinksOfThoseDays() {
        SettingsFlow.returningUser();
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        for (int daysBack = 0; daysBack < 5; daysBack++) {
            String day = DateKeys.dayKey(today.minusDays(daysBack));
            Map<String, Object> drink = new HashMap<>();
            drink.put("am", 250L * 1000000L);
            SettingsFlow.userRef().child("drnk").child(day).child("d" + daysBack).setValue(drink);
            SettingsFlow.userRef().child("drnk-i").child(day).setValue(250L * 1000000L);
        }
        ShadowLooper.idleMainLooper();

        PrefActivity settings = SettingsFlow.openSettings();
        // days 1 to 3 back, as the range picker of the data page gives them
        DeleteDataActivity delete = Robolectric.buildActivity(DeleteDataActivity.class,
                DeleteDataActivity.createIntent(settings, false, false, true,
                        today.minusDays(3).getMillis(), today.minusDays(1).getMillis())).setup().get();
        ShadowLooper.idleMainLooper();

        List<String> expected = Arrays.asList(DateKeys.dayKey(today.minusDays(4)), DateKeys.dayKey(today));
        assertEquals(expected, keys("drnk"));
        assertEquals(expected, keys("drnk-i"));
    }

    @Test
    public void deletingAllDataSignsOut() {
        SettingsFlow.returningUser();
        PrefActivity settings = SettingsFlow.openSettings();
        Robolectric.buildActivity(DeleteDataActivity.class,
                DeleteDataActivity.createIntent(settings, true, false, false, -5364666000000L, -5364666000000L)).setup();
        ShadowLooper.idleMainLooper();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    private static List<String> keys(String node) {
        final List<String> keys = new ArrayList<>();
        SettingsFlow.userRef().child(node).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                for (DataSnapshot child : snapshot.getChildren()) keys.add(child.getKey());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        ShadowLooper.idleMainLooper();
        return keys;
    }
}
