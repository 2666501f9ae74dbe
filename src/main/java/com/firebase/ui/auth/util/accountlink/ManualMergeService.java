package com.firebase.ui.auth.util.accountlink;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.Task;

/**
 * Subclasses implement both abstract hooks. Either one may return null.
 */
public abstract class ManualMergeService extends Service {

    private final IBinder a = new b.a_2(this);

    /**
     * Every bind returns the same binder, created together with the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return a;
    }

    @Nullable
    public abstract Task<Void> a();

    @Nullable
    public abstract Task<Void> a(IdpResponse response);
}
