/*
 * Request envelope pairing an Intent, a request code and flags with a callback register binder,
 * after the ParcelBase data in both directions. Writing lazily creates a CallbackRegisterStub and
 * sends its binder; reading on the peer wraps that binder, then at once registers a
 * NoOpResultReceiver through it, so the sender's stub stores that receiver as its owner's
 * callback.
 */
package app.healthdata.read;

import android.content.Intent;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** An intent-based request envelope carrying the intent, a callback and the callback register. */
public final class IntentRequestParcel extends ParcelBase {
    public final int requestCode;
    public final int flags;
    public final Intent intent;
    public ResultReceiver2 callback;
    public CallbackRegister callbackRegister;

    public IntentRequestParcel( Parcel in) {
        super(in);
        IBinder callbackRegisterBinder = in.readStrongBinder();
        if (callbackRegisterBinder == null) {
            this.callbackRegister = null;
        } else {
            // Use the local register when in-process, otherwise wrap the remote binder
            IInterface localInterface = callbackRegisterBinder.queryLocalInterface("com.samsung.android.sdk.internal.healthdata.ICallbackRegister");
            if (localInterface instanceof CallbackRegister) {
                this.callbackRegister = (CallbackRegister) localInterface;
            } else {
                CallbackRegisterProxy proxy = new CallbackRegisterProxy();
                proxy.remote = callbackRegisterBinder;
                this.callbackRegister = proxy;
            }
        }
        // Discards the int that writeToParcel writes as 0.
        in.readInt();
        this.requestCode = in.readInt();
        this.flags = in.readInt();
        // The bundle is read and dropped; its class loader comes from ParcelBase.classLoaderFor
        // with the flags just read, so flags must precede it.
        in.readBundle(ParcelBase.classLoaderFor(this.flags));
        this.intent = in.readParcelable(Intent.class.getClassLoader());
        this.callback = new NoOpResultReceiver(this);
        try {
            this.callbackRegister.setCallback(this.callback);
        } catch (RemoteException e) {
            // nothing to do
        }
    }

    @Override
    public void writeToParcel( Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Locking makes concurrent writes create at most one stub, so every written copy carries
        // the same binder.
        synchronized (this) {
            if (callbackRegister == null) {
                callbackRegister = new CallbackRegisterStub(this);
            }
            dest.writeStrongBinder(callbackRegister.asBinder());
        }

        dest.writeInt(0);
        dest.writeInt(requestCode);
        // Writes the field, not this method's flags parameter.
        dest.writeInt(this.flags);
        dest.writeBundle(null);
        dest.writeParcelable(intent, 0);
    }
}
