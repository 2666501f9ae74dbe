/*
 * Release hook called when the owning preference page is destroyed, so that implementations free
 * their own resources.
 */
package app.prefwidgets;

/**
 * A preference that holds a resource of its own (such as a database listener) and lets it go when
 * its page is destroyed (app.prefs.BasePreferenceFragment.onDestroy).
 */
public interface DestroyablePreference {

    void destroy();
}
