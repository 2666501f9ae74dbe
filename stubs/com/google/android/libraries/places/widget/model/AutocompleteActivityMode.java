// Stand-in for the Places SDK for Android (cloud place search, not to be had here): no search screen exists; a test
// supplies the picked place with Autocomplete.resultIntentForTests.
package com.google.android.libraries.places.widget.model;

/** Stand-in for AutocompleteActivityMode. */
public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
