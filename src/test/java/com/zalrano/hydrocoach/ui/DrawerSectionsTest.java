/*
 * Opens the main screen as a returning user and drives its drawer directly through the open and
 * section helpers, which select a drawer identifier and then read back the fragment held under id
 * 2131427579. The first test walks every section and ends on the diary again, so switching back is
 * covered as well as switching away. The statistics test polls until the dashboard's summary is
 * set. The last test drives the lifecycle twice and counts the entries with identifier 60.
 */
package com.zalrano.hydrocoach.ui;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.achievements.AchievementsFragment;
import app.dashboard.DashboardFragment;
import app.diary.DiaryFragment;
import app.team.TeamFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A returning user opens each section of the drawer: diary (entry 20), statistics (30), achievements (40)
 * and team (41; entry 120 is the partner-app offer, a dialog); the statistics show their figures; the
 * drawer keeps one PRO entry (60) however often it is rebuilt.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerSectionsTest {
    @Test
    public void eachDrawerSectionOpens() {
        StartFlow.returningUser();
        MainActivity main = StartFlow.launch();
        assertTrue(section(main) instanceof DiaryFragment);
        open(main, 30);
        assertTrue(section(main) instanceof DashboardFragment);
        open(main, 40);
        assertTrue(section(main) instanceof AchievementsFragment);
        open(main, 41);
        assertTrue(section(main) instanceof TeamFragment);
        open(main, 20);
        assertTrue(section(main) instanceof DiaryFragment);
    }

    @Test
    public void statisticsShowTheirFigures() throws InterruptedException {
        StartFlow.returningUser();
        MainActivity main = StartFlow.launch();
        open(main, 30);
        DashboardFragment statistics = (DashboardFragment) section(main);
        // the figures are computed on a background task
        for (int i = 0; i < 300 && statistics.summary == null; i++) {
            ShadowLooper.idleMainLooper();
            // The sleep gives the background task real time to run; idling alone only drains the
            // main looper.
            Thread.sleep(10);
        }
        assertNotNull("the statistics show their figures", statistics.summary);
    }

    @Test
    public void returnsToTheAppKeepOneProEntry() {
        StartFlow.returningUser();
        ActivityController<MainActivity> launched = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // the user leaves the app twice and comes back; each return rebuilds the drawer
        for (int i = 0; i < 2; i++) {
            // Each round goes through pause, stop, restart, start and resume, the full path of
            // leaving the app and coming back.
            launched.pause().stop().restart().start().resume();
            ShadowLooper.idleMainLooper();
        }
        int proEntries = 0;
        for (IDrawerItem item : launched.get().drawer.getDrawerItems()) {
            // A rebuild that added its entry again would make this count 2 or more.
            if (item.getIdentifier() == 60L) proEntries++;
        }
        assertEquals(1, proEntries);
    }

    private static void open(MainActivity main, long drawerItem) {
        main.drawer.openDrawer();
        // Passing true fires the drawer's click listener, as a tap would, so the activity swaps
        // the section; idling then lets the fragment change run.
        main.drawer.setSelection(drawerItem, true);
        ShadowLooper.idleMainLooper();
    }

    private static Fragment section(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(2131427579);
    }
}
