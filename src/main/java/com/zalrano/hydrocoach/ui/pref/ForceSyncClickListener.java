/*
 * Listener that runs a full Samsung Health read on a new background thread, so the settings page
 * never blocks while it runs. The click returns at once, without waiting for the read.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.Context;
import android.preference.Preference;

import com.zalrano.hydrocoach.util.shealth.SHealthUtils;

/**
 * Reads all drinks Samsung Health holds again, off the main thread.
 */
class ForceSyncClickListener implements Preference.OnPreferenceClickListener {

    /**
     * The page that supplies the activity whose application context the read uses.
     */
    final PreferenceSHealthFragment fragment;

    ForceSyncClickListener(PreferenceSHealthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The application context is taken on the main thread; the thread holds it rather than the
        // activity, which may close before the read ends.
        final Context context = fragment.getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Passing 0L makes this the full re-read the class comment describes.
                SHealthUtils.getInstance(context).updateFromSHealth(0L);
            }
        }).start();
        // Returns before the thread finishes; nothing here reports the outcome of the read.
        return true;
    }
}
