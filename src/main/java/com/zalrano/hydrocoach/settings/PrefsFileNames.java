/*
 * Resolves the current account name through PreferenceHepler for every caller, under many
 * equivalent method names, and keeps a process-wide set of the data layer items this phone
 * deleted. Each name accessor reads the account anew, so it follows an account switch at once.
 * markDeleted adds to that set, and getPendingDeletes hands out the same live set whatever context
 * is passed.
 */
package com.zalrano.hydrocoach.settings;

import android.content.Context;
import android.net.Uri;

import com.zalrano.hydrocoach.preferences.PreferenceHepler;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The current account's name, which names its settings file, its database and its data layer items (v1-v3).
 */
public class PrefsFileNames {

    /** Data layer items this phone deleted itself, so their delete events are not applied back. */
    private static final Set<String> PENDING_DELETES = Collections.synchronizedSet(new HashSet<String>());

    public static String getFileName(Context context) {
        return PreferenceHepler.getCurrentAccount(context);
    }

    public static String getPreferencesName(Context context) {
        return getFileName(context);
    }

    public static String getPrefsFileName(Context context) {
        return getFileName(context);
    }

    public static String getPrefsName(Context context) {
        return getFileName(context);
    }

    public static String getSharedPreferencesName(Context context) {
        return getFileName(context);
    }

    public static String sharedPrefsName(Context context) {
        return getFileName(context);
    }

    public static String getAccount(Context context) {
        return getFileName(context);
    }

    public static String getCurrentAccountId(Context context) {
        return getFileName(context);
    }

    /** Accounts are the user's Google accounts, named by their e-mail address. */
    public static String getUserEmail(Context context) {
        return getFileName(context);
    }

    public static Set<String> getPendingDeletes(Context context) {
        // Returns the live synchronized set, not a copy; iterating it needs a block synchronized
        // on the set, as Collections.synchronizedSet requires.
        return PENDING_DELETES;
    }

    public static void markDeleted(Context context, Uri uri) {
        // Keeps only the scheme and path, dropping host, query and fragment, so a later delete
        // event for the same path matches whatever node or parameters its URI carries.
        PENDING_DELETES.add(new Uri.Builder().scheme(uri.getScheme()).path(uri.getPath()).build().toString());
    }
}
