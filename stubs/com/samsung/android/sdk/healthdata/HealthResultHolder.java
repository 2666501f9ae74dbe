// Stand-in for the Samsung Health Data SDK (device SDK, vendor-distributed, not to be had here): data is kept in
// memory; whether Samsung Health is present and whether permissions are granted is set by tests.
package com.samsung.android.sdk.healthdata;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for HealthResultHolder: the result is ready at once; a listener gets it on the handler's looper. */
public class HealthResultHolder<T extends HealthResultHolder.BaseResult> {
    private final T result;
    private final Handler handler;
    private boolean canceled;

    HealthResultHolder(T result, Handler handler) {
        this.result = result;
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public T await() {
        // Returns at once here, while the SDK's await blocks the calling thread until the
        // operation finishes.
        return result;
    }

    public void setResultListener(final ResultListener<T> listener) {
        handler.post(() -> {
            if (!canceled) listener.onResult(result);
        });
    }

    public void cancel() {
        canceled = true;
    }

    public interface ResultListener<T extends BaseResult> {
        void onResult(T result);
    }

    public static class BaseResult {
        public static final int STATUS_UNKNOWN = 0;
        public static final int STATUS_SUCCESSFUL = 1;
        public static final int STATUS_CANCELED = 2;
        public static final int STATUS_FAILED = 4;
        public static final int STATUS_INVALID_INPUT_DATA = 8;
        public static final int STATUS_OUT_OF_SPACE = 16;

        private final int status;
        private final int count;

        public BaseResult(int status, int count) {
            this.status = status;
            this.count = count;
        }

        public int getStatus() {
            return status;
        }

        public int getCount() {
            return count;
        }
    }
}
