/*
 * Callback with one method, called once a DrinkLogCrud run ends.
 */
package app.widget.intent;

/** Told when a started DrinkLogCrud run is over (done, failed or released). */
public interface CompletionCallback {
    void onComplete();
}
