/*
 * Completes a Task from a zzq callback: when zzb delivers a Status and PendingIntent,
 * ProfileStore.deliverResult receives both along with the TaskCompletionSource passed in at
 * construction.
 */
package fido;

import android.app.PendingIntent;

import app.handlers.ProfileStore;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.fido.zzq;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class PendingIntentCallback extends zzq {
    public final TaskCompletionSource taskSource;

    public PendingIntentCallback(TaskCompletionSource source) {
        this.taskSource = source;
    }

    @Override
    public final void zzb(Status status, PendingIntent pendingIntent) {
        ProfileStore.deliverResult(status, pendingIntent, this.taskSource);
    }
}
