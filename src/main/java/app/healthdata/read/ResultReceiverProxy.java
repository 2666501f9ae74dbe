package app.healthdata.read;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder proxy: a remote-side view of the {@link ResultReceiver2} stub. */
public final class ResultReceiverProxy implements ResultReceiver2 {

    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void onResult( Bundle result) {
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.samsung.android.sdk.internal.healthdata.IHealthResultReceiver");
            // The presence marker (1 or 0) lets ResultReceiverStub rebuild a null bundle as null.
            data.writeInt(0);
            if (result != null) {
                data.writeInt(1);
                result.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // One-way call, so no reply is read and remote failures surface only as
            // RemoteException.
            remote.transact(1, data, null, 1);
        } catch (RemoteException e) {
            // the remote side is gone; nothing to deliver to
        } finally {
            data.recycle();
        }
    }
}
