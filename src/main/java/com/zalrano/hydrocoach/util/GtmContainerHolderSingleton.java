/*
 * Holds the process-wide Tag Manager ContainerHolder in a static field, which stays null until the
 * callback in GtmUtils.initializeContainer stores the loaded holder.
 */
package com.zalrano.hydrocoach.util;

import com.google.android.gms.tagmanager.ContainerHolder;

public class GtmContainerHolderSingleton {

    private GtmContainerHolderSingleton() {
    }

    private static ContainerHolder containerHolder;

    public static ContainerHolder getContainerHolder() {
        return containerHolder;
    }

    public static void setContainerHolder(ContainerHolder c) {
        containerHolder = c;
    }
}
