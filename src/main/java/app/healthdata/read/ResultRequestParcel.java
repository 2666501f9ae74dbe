/*
 * Request envelope carrying a result id, a callback receiver and a completion flag for one pending
 * result. When written, it replaces its callback with a ResultDispatcher bound to itself, so
 * results the peer posts reach this object's listener; when read, it wraps the peer's callback
 * binder, using the local object when in the same process.
 */
package app.healthdata.read;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import java.util.concurrent.atomic.AtomicBoolean;

/** A request envelope carrying a result id, a result callback and a completion latch. */
public final class ResultRequestParcel extends ParcelBase {
    public String resultId;
    public ResultReceiver2 callback;
    public ResultHandler listener;
    public final AtomicBoolean completed;

    /**
     * The default callback is a NullResultReceiver, which writeToParcel replaces with a
     * ResultDispatcher before asBinder is called.
     */
    public ResultRequestParcel() {
        callback = new NullResultReceiver();
        completed = new AtomicBoolean(false);
    }

    public ResultRequestParcel(String resultId) {
        callback = new NullResultReceiver();
        completed = new AtomicBoolean(false);
        this.resultId = resultId;
    }

    public ResultRequestParcel(Parcel in) {
        super(in);
        IBinder callbackBinder = in.readStrongBinder();
        if (callbackBinder == null) {
            this.callback = null;
        } else {
            // Use the local receiver when in-process, otherwise wrap the remote binder
            IInterface localInterface = callbackBinder.queryLocalInterface("com.samsung.android.sdk.internal.healthdata.IHealthResultReceiver");
            if (localInterface instanceof ResultReceiver2) {
                this.callback = (ResultReceiver2) localInterface;
            } else {
                ResultReceiverProxy proxy = new ResultReceiverProxy();
                proxy.remote = callbackBinder;
                this.callback = proxy;
            }
        }
        in.readInt(); // flags
        this.completed = new AtomicBoolean(false);
        // resultId is read only when the base-class type is 1; otherwise it stays null.
        if (this.type != 1) return;
        this.resultId = in.readString();
    }

    @Override
    public void writeToParcel( Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // An existing ResultDispatcher is kept, so repeated writes reuse one binder.
        if (!(callback instanceof ResultDispatcher)) {
            callback = new ResultDispatcher(this);
        }
        dest.writeStrongBinder(callback.asBinder());
        dest.writeInt(2);
        dest.writeString(resultId);
    }
}
