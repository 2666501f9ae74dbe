/*
 * Builds a ReadHandler for a request and sets it as that request's listener before returning it,
 * so the two reference each other.
 */
package app.healthdata.read;

import android.os.Looper;

public abstract class ReadHandlerFactory {
    public static ReadHandler createTask(ResultRequestParcel requestParcel, Looper looper) {
        ReadHandler handler = new ReadHandler(requestParcel, looper);
        requestParcel.listener = handler;
        return handler;
    }
}
