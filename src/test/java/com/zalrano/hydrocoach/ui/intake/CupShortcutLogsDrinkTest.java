package com.zalrano.hydrocoach.ui.intake;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.intake.listeners.CupMenuItemListener;
import app.reminder.AnalyticsLogger;

import static com.zalrano.hydrocoach.ui.intake.IntakeTestData.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Issue 6: a cup pinned as a launcher shortcut; the shortcut starts the main screen, which logs that cup. */
@RunWith(RobolectricTestRunner.class)
public class CupShortcutLogsDrinkTest {

    @Test
    public void shortcutLogsItsCup() throws InterruptedException {
        signIn();
        Intent intent = new Intent(context(), IntakeActivity.class).putExtra("intake.mode", 1);
        IntakeActivity intake = Robolectric.buildActivity(IntakeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(new CupMenuItemListener(intake, AnalyticsLogger.getState().getEntry("c2"))
                .onMenuItemClick(new RoboMenuItem(R.id.layout_sticky)));

        List<ShortcutInfo> pinned = context().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        Robolectric.buildActivity(MainActivity.class, pinned.get(0).getIntent()).setup();

        // the drink is written from the drink-log thread
        long expected = TODAY + CUP2 * 80 / 100;
        Object total = null;
        for (int i = 0; i < 100 && (total == null || ((Number) total).longValue() != expected); i++) {
            Thread.sleep(50);
            total = read("drnk-i/" + today());
        }
        assertEquals(expected, ((Number) total).longValue());
        assertEquals(2L, ((Number) read("cps/c2/use")).longValue());
    }
}
