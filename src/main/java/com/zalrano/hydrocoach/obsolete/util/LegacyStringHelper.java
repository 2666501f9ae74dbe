/*
 * Passes through the current account name kept by PreferenceHepler; decode transforms nothing
 * itself, so the migration's database prefix is exactly that stored name.
 */
package com.zalrano.hydrocoach.obsolete.util;

import android.content.Context;

import com.zalrano.hydrocoach.preferences.PreferenceHepler;

/**
 * The legacy (v1-v3) account names as the V4 migration reads them.
 */
public final class LegacyStringHelper {

    private LegacyStringHelper() {
    }

    /** The name of the account this device used ("guest" without one), the prefix of its database. */
    public static String decode(Context context) {
        return PreferenceHepler.getCurrentAccount(context);
    }
}
