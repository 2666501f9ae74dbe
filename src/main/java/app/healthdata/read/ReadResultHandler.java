/*
 * Handler on a given looper that cancels a read by setting its request's shared completed flag.
 */
package app.healthdata.read;

import android.os.Looper;

import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthResultHolder;
import com.samsung.android.sdk.healthdata.IDataResolver;

// Overrides getResult() to return HealthDataResolver.ReadResult
public final class ReadResultHandler extends ResultHandler {
    public final ResultRequestParcel task;
    public final IDataResolver resolver;

    /**
     * Keeps the request and the resolver so that cancel() and getResult() can reach them later.
     */
    public ReadResultHandler(Looper looper, ResultRequestParcel requestParcel, IDataResolver healthDataResolver) {
        super(looper);
        task = requestParcel;
        resolver = healthDataResolver;
    }

    @Override // ResultHandler
    public final HealthResultHolder.BaseResult getResult() {
        // Casts the superclass result to ReadResult, so a result of any other type throws a
        // ClassCastException. It returns whatever setResolver returns after attaching the stored
        // resolver.
        return ((HealthDataResolver.ReadResult) super.getResult()).setResolver(resolver);
    }

    @Override
    public final void cancel() {
        task.completed.set(true);
    }
}
