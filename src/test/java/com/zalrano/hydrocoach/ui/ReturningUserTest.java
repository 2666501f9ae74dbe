/*
 * With a signed-in user whose goal for today is stored, a launcher start must keep the main screen
 * open. The fragment under id 2131427579 must be the diary, and drawer entry 20 must be selected.
 * The second test calls the re-engagement receiver's onReceive directly right after the launch and
 * expects no notification with id 4 to have been posted.
 */
package com.zalrano.hydrocoach.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.diary.DiaryFragment;
import com.zalrano.hydrocoach.receiver.ReengagementReveiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A returning user (signed in, goal set) starts the app and stays on the main screen with today's diary;
 * the launcher start counts as a launch, so no re-engagement notification follows.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturningUserTest {
    @Test
    public void returningUserReachesTheMainScreenWithTheDiary() {
        StartFlow.returningUser();
        MainActivity main = StartFlow.launch();
        // The gate lets the user through: no intro, goal or sync screen is opened (an offer may open
        // over the main screen, which stays).
        Intent next = shadowOf(main).getNextStartedActivity();
        // Matching on the package segment ".firstuse." rejects every first-use screen with a
        // single check.
        assertTrue(next == null || !next.getComponent().getClassName().contains(".firstuse."));
        assertFalse(main.isFinishing());
        Fragment section = main.getSupportFragmentManager().findFragmentById(2131427579);
        assertTrue(section instanceof DiaryFragment);
        // The null check comes first, so a missing drawer fails the assertion instead of throwing.
        assertTrue(main.drawer != null && main.drawer.getCurrentSelection() == 20L);
    }

    @Test
    public void launcherStartCountsSoNoReengagementFollows() {
        StartFlow.returningUser();
        MainActivity main = StartFlow.launch();
        // The receiver is called directly with its action right after the launch, so it runs with
        // that launch already recorded.
        new ReengagementReveiver().onReceive(main, new Intent("hydrocoach.action.REENGAGE"));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull("an opened app gets no re-engagement notification", shadowOf(manager).getNotification(4));
    }
}
