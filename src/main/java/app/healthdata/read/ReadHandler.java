/*
 * Handler on a given looper whose cancel() marks its request parcel as completed by setting the
 * parcel's shared completed flag.
 */
package app.healthdata.read;

import android.os.Looper;

public final class ReadHandler extends ResultHandler {
    public final ResultRequestParcel task;

    public ReadHandler(ResultRequestParcel requestParcel, Looper looper) {
        super(looper);
        task = requestParcel;
    }

    @Override
    public final void cancel() {
        task.completed.set(true);
    }
}
