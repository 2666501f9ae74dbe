/*
 * Handler that runs result-listener callbacks on the looper it is built with. A message with what
 * 1 must carry a Pair of a ResultListener and a BaseResult; any other what value is only logged.
 */
package app.healthdata.read;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.samsung.android.sdk.healthdata.HealthResultHolder;

/**
 * A handler used to call result listener callbacks.
 */
public final class ResultHolderHandler extends Handler {

    /**
     * Message types
     */
    private static final int MSG_TYPE_ON_RESULT = 1;

    public ResultHolderHandler(  Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage( Message msg) {
        switch (msg.what) {
            case MSG_TYPE_ON_RESULT:
                // An obj that is not a Pair, or that holds other types, throws ClassCastException
                // here on the looper thread.
                Pair pair = (Pair) msg.obj;

                HealthResultHolder.ResultListener onResultListener = (HealthResultHolder.ResultListener) pair.first;
                HealthResultHolder.BaseResult result = (HealthResultHolder.BaseResult) pair.second;

                // A null listener is skipped, so the result is dropped.
                if (onResultListener != null) {
                    onResultListener.onResult(result);
                }
                break;
            default:
                Log.d("Health.ResultHolder", "No default handler");
        }
    }
}
