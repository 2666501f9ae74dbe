/*
 * A no-argument action that is run once the consent step is over.
 */
package app.ads2;

/** What runs once the consent form is closed, or was not needed (ErrorForwardingCallback runs it). */
public interface ConsentAction {
    void perform();
}
