/*
 * Host-activity callbacks that FactorChooserDialog uses when it has no target fragment: one for a
 * chosen factor and one for a dismissal.
 */
package app.intake.listeners;

public interface FactorChooserCallback {
    void onFactorChosen(int factor, int initialFactor, String id);
    void onFactorDismissed();
}
