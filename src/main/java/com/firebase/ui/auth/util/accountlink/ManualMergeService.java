/*
 * Declares an abstract bound service whose binder hands a client the service object itself, so the
 * client can call onLoadData and onTransferData on it directly; subclasses supply both steps, each
 * returning a Task or null.
 */
package com.firebase.ui.auth.util.accountlink;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.Task;

public abstract class ManualMergeService extends Service {

    /**
     * Created once per service instance, so every onBind call returns this same binder.
     */
    private final IBinder a = new MergeBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return a;
    }

    @Nullable
    public abstract Task<Void> onLoadData();

    @Nullable
    public abstract Task<Void> onTransferData(IdpResponse response);

    /** The binder a bound client reaches the service through. */
    public static final class MergeBinder extends Binder {
        private final ManualMergeService service;

        /**
         * Package-private, so only code in this package can create a binder.
         */
        MergeBinder(ManualMergeService service) {
            this.service = service;
        }

        public ManualMergeService getService() {
            return service;
        }
    }
}
