/*
 * Follows the path from the intake screen's menu to the cup themes screen for an unpaid user, and
 * taps a cup on a free page and then on a locked page. The theme list comes from WeightSyncHub's
 * shared instance, and whether a theme is locked is decided by UserAndUiHelpers.isCupThemeUnlocked
 * against the session data. Taps are real touch events on each page's RecyclerView, so the
 * activity is made visible first to get a laid-out list. Which activity is started, and whether
 * the buy panel shows, tell the free case from the locked one.
 */
package com.zalrano.hydrocoach.ui.intake;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.UserAndUiHelpers;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.pro.subscription.SubscribeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import app.reminder.AnalyticsLogger;
import app.sync.CupThemes;
import app.sync.WeightSyncHub;

import static com.zalrano.hydrocoach.ui.intake.IntakeTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cup themes, opened from the intake screen's menu. A cup of the free theme opens the
 * cup editor; for an unpaid user a cup of a locked theme opens no editor but the buy panel, whose
 * button opens the paywall.
 */
@RunWith(RobolectricTestRunner.class)
public class LockedCupThemeTest {

    private static void tapFirstCup(CupsActivity activity, int position) {
        // A page fragment is found by the tag the pager adapter gives it, "android:switcher:" plus
        // the pager's view id and the item id; here the item id is the theme's id, so the theme at
        // the position is looked up first.
        CupThemes theme = (CupThemes) WeightSyncHub.getSharedInstance().getThemes().get(position);
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + activity.viewPager.getId() + ":" + theme.id);
        RecyclerView cups = page.getView().findViewById(R.id.cups_listview);
        // Child 0 exists only after layout, which is why the activity was made visible; the
        // assertNotNull fails otherwise.
        View cup = cups.getChildAt(0);
        assertNotNull(cup);
        // Aims at the cup's centre in the list's coordinates; for example, a cup with left 0 and
        // width 200 gives x = 100.
        float x = cup.getLeft() + cup.getWidth() / 2f;
        float y = cup.getTop() + cup.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart and with no move in between, form a
        // click for the list's item touch handling.
        cups.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        cups.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Drains what the tap posted, so that a started activity or a panel change can be seen.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lockedThemeOpensThePaywall() {
        signIn(false);
        IntakeActivity intake = Robolectric.buildActivity(IntakeActivity.class,
                new Intent(context(), IntakeActivity.class).putExtra("intake.mode", 1)).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(intake).clickMenuItem(R.id.action_customize_cups));
        Intent themes = shadowOf(intake).getNextStartedActivity();
        CupsActivity activity = Robolectric.buildActivity(CupsActivity.class, themes).setup().visible().get();
        ShadowLooper.idleMainLooper();

        int locked = -1;
        // The loop ends as soon as locked is set, so it finds the first locked page.
        for (int i = 0; i < activity.pagerAdapter.getCount() && locked < 0; i++) {
            CupThemes theme = (CupThemes) WeightSyncHub.getSharedInstance().getThemes().get(i);
            if (!UserAndUiHelpers.isCupThemeUnlocked(AnalyticsLogger.getState().data, theme)) locked = i;
        }
        // Greater than 0 also means page 0 is unlocked, which the free case below depends on.
        assertTrue(locked > 0);

        // a cup of the free first theme opens the editor for a new cup
        tapFirstCup(activity, 0);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(CupActivity.class.getName(), editor.getComponent().getClassName());
        // The editor is started in mode 2, the mode NewCupTest uses for a new cup.
        assertEquals(2, editor.getIntExtra("com.zalrano.hydrocoach.mode", 0));
        assertTrue(!activity.panelVisible);

        // Switches page without animation, so the locked page is current at once.
        activity.viewPager.setCurrentItem(locked, false);
        ShadowLooper.idleMainLooper();

        // a cup of the locked theme opens no editor; the buy panel shows
        tapFirstCup(activity, locked);
        // Null means the tap started no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The buy panel is tracked by the panelVisible field, which the tap sets.
        assertTrue(activity.panelVisible);
        activity.doneButton.performClick();
        ShadowActivity.IntentForResult paywall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SubscribeActivity.class.getName(), paywall.intent.getComponent().getClassName());
        // The test pins the request code at 1049, so changing it in the screen breaks this check.
        assertEquals(1049, paywall.requestCode);
    }
}
