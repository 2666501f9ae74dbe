/*
 * Reads the version that PartnerPreferences.setCurrentVersion stored under the shared key,
 * returning -1 until a version has been written.
 */
package com.zalrano.hydrocoach.partners.data;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The version of the recommendations kept; -1 while none is.
 */
public class PartnerVersionStore {

    public static int getCurrentVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PartnerPreferences.CURRENT_VERSION, -1);
    }
}
