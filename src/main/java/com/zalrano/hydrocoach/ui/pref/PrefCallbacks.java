/*
 * Callbacks a settings page of the first Firebase version offers its host. The host reads the
 * title, names and header to lay out and track the page, and passes it new intents, user changes
 * and data snapshots. Only the title and the three notifications must be written by each page; the
 * rest have defaults.
 */
package com.zalrano.hydrocoach.ui.pref;

import android.content.Intent;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

/**
 * What every settings page of the first Firebase version answers to its host (PrefHost): its
 * title and name, the name of the page that leads to it, and the user and data changes the host
 * passes on.
 */
public interface PrefCallbacks {

    /**
     * The text the host shows as this page's title.
     */
    String getTitle();

    /** The page's name; the pages are named after their class. */
    default String getFragmentName() {
        // getClass gives the runtime class, so a page class named, say, FooPage is named "FooPage"
        // without overriding this.
        return getClass().getSimpleName();
    }

    /** The name of the page that leads to this one; null for the root page. */
    default String getParentFragmentName() {
        // The root page keeps null; every other page overrides this with its parent's name.
        return null;
    }

    /** A text the host may show above the page (the root page's header, a page's summary); null: none. */
    default String getCustomHeader() {
        return null;
    }

    default String getSummaryText() {
        // With no override, the summary is the same text as the custom header.
        return getCustomHeader();
    }

    /**
     * Forwards a new intent the host received, such as a sign-in answer.
     */
    void onNewIntent(Intent intent);

    /**
     * The signed-in user the host passes on when it changes.
     */
    void onUserChanged(FirebaseUser user);

    /**
     * A data snapshot the host passes on when the data changes.
     */
    void onDataChanged(DataSnapshot snapshot);
}
