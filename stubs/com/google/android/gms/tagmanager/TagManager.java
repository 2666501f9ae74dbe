// Stand-in for Google Tag Manager of Play services (com.google.android.gms.tagmanager, not served): a remote
// configuration service, so it loads no container and its pending result never answers (callers keep their defaults).
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.util.concurrent.TimeUnit;

public class TagManager {

    private static TagManager instance;

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager();
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        return new PendingResult<ContainerHolder>() {
            @Override
            public ContainerHolder await() {
                // Throws at once, whereas Play services blocks until a container holder is ready.
                throw new IllegalStateException("no container");
            }

            @Override
            public ContainerHolder await(long time, TimeUnit unit) {
                throw new IllegalStateException("no container");
            }

            @Override
            public void cancel() {
            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            // The callback is dropped and never called, unlike Play services, which delivers the
            // loaded holder.
            @Override
            public void setResultCallback(ResultCallback<? super ContainerHolder> callback) {
            }

            @Override
            public void setResultCallback(ResultCallback<? super ContainerHolder> callback, long time, TimeUnit unit) {
            }

            @Override
            public void addStatusListener(StatusListener listener) {
                listener.onComplete(Status.RESULT_CANCELED);
            }
        };
    }
}
