/*
 * Completion callback with no outcome argument, so it does not report success.
 */
package app.paywall;

/**
 * Told when the purchases login of a user has finished (PaywallActivity.logInUser), whether it
 * succeeded or not.
 */
public interface LoginListener {
    void onFinished();
}
