package app.healthdata.read;

import android.os.Bundle;
import android.os.IBinder;

/** Default placeholder {@link ResultReceiver2}; throws when asked for its binder. */
public final class NullResultReceiver implements ResultReceiver2 {

    /**
     * This placeholder cannot be sent across a binder. It has to be replaced before any write;
     * ResultRequestParcel.writeToParcel does that.
     */
    @Override
    public IBinder asBinder() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onResult( Bundle result) {
        // discards the result
    }
}
