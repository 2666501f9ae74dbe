/*
 * Local binder object that receives setCallback calls and stores the callback on its owning
 * IntentRequestParcel. IntentRequestParcel creates it lazily when writing itself, so the peer
 * process gets this binder and can call back through it; onTransact decodes incoming transactions
 * and routes transaction 1 to setCallback.
 */
package app.healthdata.read;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Binder stub: implements {@link CallbackRegister} for its owning {@link IntentRequestParcel}. */
public final class CallbackRegisterStub extends Binder implements CallbackRegister {

    public static final int defaultFlags = 0;
    public final IntentRequestParcel owner;

    public CallbackRegisterStub(IntentRequestParcel owner) {
        this.owner = owner;
        attachInterface(this, "com.samsung.android.sdk.internal.healthdata.ICallbackRegister");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void setCallback( ResultReceiver2 callback) {
        // Overwrites any earlier callback; a null binder from the peer sets the owner's callback
        // to null.
        owner.callback = callback;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1598968902: {
                // Answers a descriptor query by writing the interface token, the same string
                // attachInterface registered.
                reply.writeString("com.samsung.android.sdk.internal.healthdata.ICallbackRegister");
                return true;
            }
            case 1: {
                data.enforceInterface("com.samsung.android.sdk.internal.healthdata.ICallbackRegister");
                // Skips the int the proxy writes ahead of the binder.
                data.readInt();
                IBinder binder = data.readStrongBinder();
                ResultReceiver2 callback;
                if (binder == null) {
                    callback = null;
                } else {
                    // Use the local receiver when in-process, otherwise wrap the remote binder
                    IInterface localInterface = binder.queryLocalInterface("com.samsung.android.sdk.internal.healthdata.IHealthResultReceiver");
                    if (localInterface instanceof ResultReceiver2) {
                        callback = (ResultReceiver2) localInterface;
                    } else {
                        ResultReceiverProxy proxy = new ResultReceiverProxy();
                        proxy.remote = binder;
                        callback = proxy;
                    }
                }
                this.setCallback(callback);
                return true;
            }
            case 2: {
                // Transaction 2 is accepted and its int consumed, but it has no further effect.
                data.enforceInterface("com.samsung.android.sdk.internal.healthdata.ICallbackRegister");
                data.readInt();
                return true;
            }
            default: {
                // Unknown codes fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
