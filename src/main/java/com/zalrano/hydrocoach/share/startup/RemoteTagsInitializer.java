/*
 * A startup initializer with no dependencies that starts the remote configuration fetch at most
 * once and returns the shared RemoteConfigDefaults instance whether or not the fetch starts. It
 * hands the stored defaults to ConfigSync, waits on its two source tasks together, and then starts
 * the sync.
 */
package com.zalrano.hydrocoach.share.startup;

import androidx.startup.Initializer;

import android.content.Context;
import android.util.Log;

import app.credentials.playservices.CallbackAdapter;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import remoteconfig.RemoteConfigDefaults;

import remoteconfig.ConfigSync;

import continuation.ResultContinuation;

import java.util.Collections;
import java.util.List;

public class RemoteTagsInitializer implements Initializer {
    @Override
    public final List dependencies() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public final Object create(Context context) {
        RemoteConfigDefaults instance = RemoteConfigDefaults.getInstance();
        // The fetch runs only while remote config is not enabled and no fetch has begun; getAndSet
        // marks the fetch as begun in the same atomic step, so a second call skips this block.
        if (!instance.remoteEnabled.get() && !instance.remoteFetched.getAndSet(true)) {
            try {
                ConfigSync instance2 = ConfigSync.getInstance();
                instance2.setDefaults(instance.defaults).addOnCompleteListener(new CallbackAdapter(instance, 15));
                Task firstTask = instance2.firstSource.get();
                Task secondTask = instance2.secondSource.get();
                // whenAllComplete finishes once both sources finish, failed or not, and the
                // continuation then runs on ConfigSync's own executor.
                Tasks.whenAllComplete(firstTask, secondTask).continueWithTask(instance2.executor, new ResultContinuation(instance2, firstTask, secondTask, 5));
                // The sync starts only after the defaults listener and the continuation are
                // attached.
                instance2.start();
            } catch (Exception e) {
                // Both flags are reset so a later call can try again, and the error is logged
                // rather than thrown, so startup goes on.
                instance.remoteEnabled.set(false);
                instance.remoteFetched.set(false);
                Log.e(RemoteConfigDefaults.TAG, "init failed", e);
            }
        }
        return RemoteConfigDefaults.getInstance();
    }
}
