/*
 * Abstract local binder for ResultReceiver2 that registers its interface token and returns itself
 * as the binder. It unpacks incoming transaction 1 into a call to onResult, leaving subclasses to
 * decide what a result does.
 */
package app.healthdata.read;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder stub: decodes the transaction and forwards to {@link ResultReceiver2#onResult}. */
public abstract class ResultReceiverStub extends Binder implements ResultReceiver2 {

    public static final int defaultFlags = 0;

    public ResultReceiverStub() {
        attachInterface(this, "com.samsung.android.sdk.internal.healthdata.IHealthResultReceiver");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1598968902: {
                reply.writeString("com.samsung.android.sdk.internal.healthdata.IHealthResultReceiver");
                return true;
            }
            case 1: {
                data.enforceInterface("com.samsung.android.sdk.internal.healthdata.IHealthResultReceiver");
                // Skips the leading int the proxy writes before the bundle.
                data.readInt();
                // A nonzero marker means a Bundle follows; zero passes null to onResult, matching
                // how the proxy writes a null result.
                Bundle _arg0 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                this.onResult(_arg0);
                return true;
            }
            default: {
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
