/*
 * Result receiver stub that a ResultRequestParcel installs as its callback when parcelled, so the
 * peer can post result bundles back. Each bundle's "type" int picks how the result is rebuilt, and
 * the rebuilt result goes to the holder's listener once, after which the listener is cleared.
 */
package app.healthdata.read;

import android.os.Bundle;

import com.samsung.android.sdk.healthdata.HealthDataResolver;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;

/** Dispatches result bundles posted by the Health data service to the holder's listener. */
public final class ResultDispatcher extends ResultReceiverStub {

    public final ResultRequestParcel holder;

    public ResultDispatcher(ResultRequestParcel holder) {
        this.holder = holder;
    }

    @Override
    public void onResult( Bundle resultBundle) {
        ResultRequestParcel resultHolder = holder;

        // Nothing is delivered once the holder's completed flag is set, or when no listener is
        // attached.
        if (!resultHolder.completed.get()) {
            if (resultHolder.listener != null) {
                // The bundle's class loader must be set before getParcelable so SDK result classes
                // can be unmarshalled.
                resultBundle.setClassLoader(HealthPermissionManager.PermissionResult.class.getClassLoader());
                // A bundle without "type" yields -1 and falls through to the generic default
                // branch.
                int type = resultBundle.getInt("type", -1);
                switch (type)
                {
                    case 1: // read result
                        HealthDataResolver.ReadResult readResult = (HealthDataResolver.ReadResult) resultBundle.getParcelable("parcel");
                        if (readResult != null) {
                            readResult.setResultId(resultBundle.getString("result_identifier"));
                        }
                        resultHolder.listener.deliver(readResult);
                        break;
                    case 2: // aggregate result
                        HealthDataResolver.AggregateResult aggregateResult = (HealthDataResolver.AggregateResult) resultBundle.getParcelable("parcel");
                        resultHolder.listener.deliver(aggregateResult);
                        break;
                    case 3: // permission result
                        // The count and type keys are removed before PermissionResult is built, so
                        // the bundle passed to it holds neither.
                        int count = resultBundle.getInt("PERMISSION_RESULT_COUNT");
                        resultBundle.remove("PERMISSION_RESULT_COUNT");
                        resultBundle.remove("type");
                        HealthPermissionManager.PermissionResult permissionResult = new HealthPermissionManager.PermissionResult(resultBundle, count);
                        resultHolder.listener.deliver(permissionResult);
                        break;
                    default:
                        HealthResultHolder.BaseResult result = (HealthResultHolder.BaseResult) resultBundle.getParcelable("parcel");
                        resultHolder.listener.deliver(result);
                        break;
                }
                // Clearing the listener means a second bundle for the same holder is ignored until
                // another listener is set.
                resultHolder.listener = null;
            }
        }
    }
}
