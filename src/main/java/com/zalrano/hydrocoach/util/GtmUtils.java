/*
 * Reads remote configuration values from the Tag Manager container stored in
 * GtmContainerHolderSingleton and falls back to caller-supplied defaults. initializeContainer must
 * run first, because it starts the asynchronous load. Until its callback stores the holder, every
 * getter returns its default. refreshContainer asks an already loaded container to refresh.
 */
package com.zalrano.hydrocoach.util;

import android.content.Context;

import com.zalrano.hydrocoach.R;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.util.concurrent.TimeUnit;

public class GtmUtils {
    private static final String TAG = LogUtils.makeLogTag(GtmUtils.class);

    /**
     * The broad catch covers a holder that is still null as well as lookup failures, so callers
     * get defaultVal instead of an exception.
     */
    public static boolean getBoolean(String propertyValue, boolean defaultVal) {
        try {
            return GtmContainerHolderSingleton.getContainerHolder().getContainer()
                    .getBoolean(propertyValue);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static float getFloat(String propertyValue, float defaultVal) {
        try {
            // Numbers are read as strings and parsed here; a stored value such as "abc" throws
            // NumberFormatException and getFloat returns defaultVal.
            return Float.parseFloat(GtmContainerHolderSingleton.getContainerHolder().getContainer()
                    .getString(propertyValue));
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static int getInteger(String propertyValue, int defaultVal) {
        try {
            // For example, getInteger("key", 5) returns 5 while no container is loaded, and also
            // when the stored string is "3.5", which Integer.parseInt rejects.
            return Integer.parseInt(GtmContainerHolderSingleton.getContainerHolder().getContainer()
                    .getString(propertyValue));
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static long getLong(String propertyValue, long defaultVal) {
        try {
            return Long.parseLong(GtmContainerHolderSingleton.getContainerHolder().getContainer()
                    .getString(propertyValue));
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static String getString(String propertyValue, String defaultVal) {
        try {
            return GtmContainerHolderSingleton.getContainerHolder().getContainer()
                    .getString(propertyValue);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static void initializeContainer(Context context) {
        // A load starts only when no holder is stored yet, so calls after a successful load do
        // nothing.
        if (GtmContainerHolderSingleton.getContainerHolder() == null) {
            //Call the GTM code
            TagManager tagManager = TagManager.getInstance(context);
            tagManager.setVerboseLoggingEnabled(false);
            // Prefers a non-default container and falls back to the bundled raw resource.
            PendingResult<ContainerHolder> pending =
                    tagManager.loadContainerPreferNonDefault("GTM-XXXXXX", R.raw.tracked_containter);
            // The callback runs when the load finishes or once the 2-second timeout passes, and it
            // publishes the holder for the getters.
            pending.setResultCallback(new ResultCallback<ContainerHolder>() {

                @Override
                public void onResult(ContainerHolder containerHolder) {
                    GtmContainerHolderSingleton.setContainerHolder(containerHolder);
                }
            }, 2, TimeUnit.SECONDS);
        }
    }

    public static void refreshContainer() {
        // Does nothing while no container has been loaded.
        if (GtmContainerHolderSingleton.getContainerHolder() != null) {
            GtmContainerHolderSingleton.getContainerHolder().refresh();
        }
    }
}
