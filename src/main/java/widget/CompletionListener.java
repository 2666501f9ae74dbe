/*
 * Callback interface with a single no-argument completion hook.
 */
package widget;

public interface CompletionListener {
    void onComplete2();
}
