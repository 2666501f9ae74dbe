/*
 * Creates the androidx.startup InitializationProvider under the app's authority, as the system
 * does when the process starts. It then checks what the initializers leave behind: the shared
 * AnalyticsHelper bound to the FirebaseAnalytics instance, both named initializers recorded by
 * AppInitializer as eagerly initialized, and remote config serving its defaults once the looper
 * has drained.
 */
package com.zalrano.hydrocoach.ui.pro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.analytics.AnalyticsHelper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalrano.hydrocoach.share.startup.EventTrackerInitializer;
import com.zalrano.hydrocoach.share.startup.RemoteTagsInitializer;

import remoteconfig.RemoteConfigDefaults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The manifest's androidx.startup provider, created as the system creates it when the
 * application starts, runs the initializers named in its meta-data: analytics is attached to the
 * shared helper before any screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupInitializersTest {
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void initializersRunAtApplicationStart() {
        // Cleared first, so a helper left by an earlier test cannot satisfy the non-null check.
        AnalyticsHelper.instance = null;
        Robolectric.setupContentProvider(InitializationProvider.class, "com.zalrano.hydrocoach.androidx-startup");

        assertNotNull("no analytics helper after start", AnalyticsHelper.instance);
        // assertSame demands the very same instance, not merely an equal one.
        assertSame(FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()), AnalyticsHelper.instance.primary);
        // A raw Class variable is passed to isEagerlyInitialized; the suppressed unchecked and
        // rawtypes warnings cover these lines.
        Class eventTracker = EventTrackerInitializer.class;
        assertTrue(AppInitializer.getInstance(RuntimeEnvironment.getApplication()).isEagerlyInitialized(eventTracker));
        Class remoteTags = RemoteTagsInitializer.class;
        ShadowLooper.idleMainLooper();
        // Checked only after the idle above, so any work the initializer posted to the main looper
        // has run.
        assertTrue("remote config serves its defaults", RemoteConfigDefaults.getInstance().remoteEnabled.get());
        assertTrue(AppInitializer.getInstance(RuntimeEnvironment.getApplication()).isEagerlyInitialized(remoteTags));
    }
}
