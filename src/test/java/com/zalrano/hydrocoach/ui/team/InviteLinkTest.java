/*
 * Builds a team-up link while one user is signed in, then switches the sign-in to a second user.
 * It resolves the link to one of the app's screens and opens MainActivity with it. Finally it
 * reads back both friend entries from the shared database. The read helper registers a
 * single-value listener and idles the looper so the callback runs before it returns.
 */
package com.zalrano.hydrocoach.ui.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import app.util4.CommonUtils;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.zalrano.hydrocoach.ui.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Accepting an invite: the inviter's team-up link (as the app makes it for the public profile),
 * tapped by another user, opens the main screen and makes both users friends under pub/frnds
 * (BaseDrawerActivity's link handling).
 */
@RunWith(RobolectricTestRunner.class)
public class InviteLinkTest {
    @After
    public void tearDown() {
        FirebaseAuth.resetForTests();
        FirebaseDatabase.getInstance().resetForTests();
    }

    private static Object read(String path) {
        // The marker stays if the listener never fires. The caller's cast to Number then fails
        // instead of quietly seeing null.
        final Object[] value = {"unread"};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot s) { value[0] = s.getValue(); }
            @Override public void onCancelled(DatabaseError e) { }
        });
        // Listener callbacks arrive on the main looper, so idling it runs onDataChange before the
        // value is returned.
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    @Test
    public void openingAnInviteLinkMakesBothUsersFriends() {
        // RevenueCat's Purchases, as the manifest's startup provider configures it at process start
        androidx.startup.AppInitializer.getInstance(RuntimeEnvironment.getApplication()).initializeComponent((Class) com.zalrano.hydrocoach.startup.RevenueCatInitializer.class);
        FirebaseDatabase.getInstance().resetForTests();
        FirebaseAuth.signInForTests("inviter", "Ann", "ann@example.invalid");
        // The link is built while the first user is signed in.
        Task<?> made = CommonUtils.buildTeamUpLink(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper();
        // getResult is called only after the looper has been idled, so the task that builds the
        // link has completed.
        Uri invite = ((ShortDynamicLink) made.getResult()).getShortLink();

        FirebaseAuth.signInForTests("invitee", "Bob", "bob@example.invalid");
        ShadowLooper.idleMainLooper();
        // the link tapped in a chat or a browser: the system looks for the app's screen that answers it
        Intent view = new Intent(Intent.ACTION_VIEW, invite).addCategory(Intent.CATEGORY_BROWSABLE);
        // resolveActivity matches the intent against the manifest's intent filters and gives null
        // when no screen takes the link.
        ResolveInfo answer = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertNotNull("a screen of the app answers the invite link", answer);
        assertEquals(MainActivity.class.getName(), answer.activityInfo.name);
        // Opening MainActivity with the view intent runs its link handling for the user now signed
        // in.
        Robolectric.buildActivity(MainActivity.class, view).setup();
        ShadowLooper.idleMainLooper();

        // Both directions must exist: each user's friend entry under the other's uid reads 1.
        assertEquals(1L, ((Number) read("pub/frnds/invitee/inviter")).longValue());
        assertEquals(1L, ((Number) read("pub/frnds/inviter/invitee")).longValue());
    }
}
