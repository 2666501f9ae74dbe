/*
 * Writes the kept recommendations version and the last request time into the default shared
 * preferences; apply stores them asynchronously.
 */
package com.zalrano.hydrocoach.partners.data;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The version of the recommendations kept and when they were last asked for.
 */
public class PartnerPreferences {

    /**
     * PartnerVersionStore reads the version through this package-visible key, so its spelling must
     * stay as it is for stored versions to be found.
     */
    static final String CURRENT_VERSION = "Recommencation.CurrentVersion";

    public static void setCurrentVersion(Context context, int version) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(CURRENT_VERSION, version).apply();
    }

    public static void setLastUpdateTime(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("Recommencation.LastUpdateTime", time).apply();
    }
}
