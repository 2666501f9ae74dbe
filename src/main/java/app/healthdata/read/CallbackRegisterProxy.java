/*
 * Client-side binder proxy that sends setCallback to a remote register as transaction 1.
 */
package app.healthdata.read;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder proxy: a remote-side view of the {@link CallbackRegister} stub. */
public final class CallbackRegisterProxy implements CallbackRegister {

    public IBinder remote;

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void setCallback(ResultReceiver2 arg) throws RemoteException {
        Parcel arg0Parcel = Parcel.obtain();
        try {
            arg0Parcel.writeInterfaceToken("com.samsung.android.sdk.internal.healthdata.ICallbackRegister");
            // The receiving stub reads and discards this int before the binder, so both sides must
            // keep it in place.
            arg0Parcel.writeInt(0);
            arg0Parcel.writeStrongBinder(arg != null ? arg.asBinder() : null);
            // Flag 1 is IBinder.FLAG_ONEWAY, so the call does not wait and no reply parcel is
            // needed.
            remote.transact(1, arg0Parcel, null,  1);
        } finally {
            arg0Parcel.recycle();
        }
    }
}
