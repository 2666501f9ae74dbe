/*
 * Opens the public name screen for a signed-in user with an empty display name and a stored goal.
 * It enters only spaces and saves. It then checks that the field shows an error, that the screen
 * is still open, and that nothing exists under the user's public entry. The database is read
 * through a single-value listener, and the looper is idled so the callback runs before the check.
 */
package com.zalrano.hydrocoach.ui.team;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalrano.hydrocoach.R;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

import dates.DateKeys;

/** An empty public name is refused: the field shows the error, the screen stays open and nothing is written. */
@RunWith(RobolectricTestRunner.class)
public class PublicNameRefusedTest {

    @Test
    public void emptyNameIsRefused() {
        // RevenueCat's Purchases, as the manifest's startup provider configures it at process start
        androidx.startup.AppInitializer.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).initializeComponent((Class) com.zalrano.hydrocoach.startup.RevenueCatInitializer.class);
        // Resets the database and sign-in so that no public entry from an earlier test exists.
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.resetForTests();
        FirebaseAuth.signInForTests("u1", "", "ann@example.invalid");
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> target = new HashMap<>();
        target.put("sm", 2000L);
        root.child("users/u1/trgt").child(DateKeys.dayKey(new DateTime().minusDays(3))).setValue(target);
        Map<String, Object> profile = new HashMap<>();
        profile.put("gndr", 1);
        root.child("users/u1/prf/prof").setValue(profile);
        ShadowLooper.idleMainLooper();

        PublicNameActivity activity = Robolectric.buildActivity(PublicNameActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) activity.findViewById(R.id.publicname_name_field)).setText("   ");
        activity.findViewById(R.id.button_save).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(((TextInputLayout) activity.findViewById(R.id.publicname_name_field_container)).getError());
        assertFalse(activity.isFinishing());
        // The marker means assertNull passes only if the listener actually ran and found no value,
        // not just because the callback never came.
        final Object[] written = {"unread"};
        root.child("pub/users/u1").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { written[0] = s.getValue(); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        ShadowLooper.idleMainLooper();
        assertNull(written[0]);
    }
}
