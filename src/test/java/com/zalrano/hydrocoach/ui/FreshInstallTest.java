/*
 * With nobody signed in, launching the main screen must start the intro as its next activity and
 * finish itself. StartFlow.next builds whichever activity was started, so the instanceof check
 * fails on any other screen and on none (null).
 */
package com.zalrano.hydrocoach.ui;

import com.zalrano.hydrocoach.ui.firstuse.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A fresh install: the launcher's gate sends the user to the intro. */
@RunWith(RobolectricTestRunner.class)
public class FreshInstallTest {
    @Test
    public void freshInstallReachesTheIntro() {
        StartFlow.freshInstall();
        MainActivity main = StartFlow.launch();
        assertTrue(StartFlow.next(main) instanceof IntroActivity);
        assertTrue(main.isFinishing());
    }
}
