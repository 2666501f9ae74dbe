/*
 * Lets a page free a preference's database listener. release simply calls detachListener, which
 * each implementor supplies.
 */
package com.zalrano.hydrocoach.ui.components.preference;

/**
 * A preference that listens to a database node; its page lets it go (release) when the page is
 * destroyed, which removes the listener.
 */
public interface ReleasablePreference {

    void detachListener();

    default void release() {
        detachListener();
    }
}
