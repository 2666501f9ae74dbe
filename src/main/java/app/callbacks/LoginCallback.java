/*
 * Receives a purchases login result and hands control back to the LoginListener through a single
 * onFinished call per outcome.
 */
package app.callbacks;

import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.LogInCallback;

import app.paywall.LoginListener;

/**
 * The end of a purchases login (PaywallActivity.logInUser): the listener goes on whether the
 * login succeeded or failed; a failure is only logged.
 */
public final class LoginCallback implements LogInCallback {
    public final LoginListener listener;
    public final int kind;

    public LoginCallback(LoginListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onReceived(CustomerInfo customerInfo, boolean created) {
        // The customer info and created flag are dropped, so the listener learns only that login
        // ended, not who logged in.
        listener.onFinished();
    }

    @Override
    public void onError(PurchasesError error) {
        // Nothing is retried; the error's text only reaches the warning log.
        android.util.Log.w("LoginCallback", "purchases login failed: " + error);
        listener.onFinished();
    }
}
