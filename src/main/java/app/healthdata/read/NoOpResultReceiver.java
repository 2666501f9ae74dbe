/*
 * Result receiver stub registered by IntentRequestParcel on the reading side; its onResult does
 * nothing with the bundle it receives.
 */
package app.healthdata.read;

import android.os.Bundle;

/** Placeholder {@link ResultReceiverStub} that discards results. */
public final class NoOpResultReceiver extends ResultReceiverStub {

    public final IntentRequestParcel owner;

    public NoOpResultReceiver(IntentRequestParcel owner) {
        this.owner = owner;
    }

    @Override
    public void onResult( Bundle result) {
        owner.getClass();
    }
}
