/*
 * Google Fit connection callback of the profile step. On connect it reads weight history with the
 * fragment's fitClient. An asynchronous result then puts the last point into the weight input and
 * records on the fragment that Fit was the source, and when the point was taken.
 */
package com.zalrano.hydrocoach.ui.registration;

import android.os.Bundle;

import com.zalrano.hydrocoach.util.UnitUtils.UsUnits;
import com.zalrano.hydrocoach.share.sync.Units;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.concurrent.TimeUnit;

/**
 * Once Google Fit is connected, the latest weight it holds fills the weight field, unless the user
 * has typed one.
 */
class ConnectionCallbacksListener implements GoogleApiClient.ConnectionCallbacks {

    final RegisterProfileFragment fragment;

    ConnectionCallbacksListener(RegisterProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The range runs from 1 ms after the epoch up to now, so all stored history qualifies, and
        // the limit asks for one point.
        DataReadRequest request = new DataReadRequest.Builder()
                .read(DataType.TYPE_WEIGHT)
                .setTimeRange(1, System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                .setLimit(1)
                .build();
        Fitness.HistoryApi.readData(fragment.fitClient, request).setResultCallback(new ResultCallback<DataReadResult>() {
            @Override
            public void onResult(DataReadResult result) {
                DataSet dataSet = result.getDataSet(DataType.TYPE_WEIGHT);
                // Nothing is filled if the fragment has left its activity, if Fit returned no
                // weight, or if weightNotSet is false.
                if (fragment.getActivity() == null || dataSet == null || dataSet.isEmpty() || !fragment.weightNotSet) {
                    return;
                }
                // Takes the last point of the returned set.
                DataPoint point = dataSet.getDataPoints().get(dataSet.getDataPoints().size() - 1);
                // Google Fit keeps the weight in kg, shown here in the chosen unit
                int kilograms = Math.round(point.getValue(Field.FIELD_WEIGHT).asFloat());
                // The weight is first rounded to whole kilograms, so 72.6 becomes 73. That number
                // then goes through Units.fromDisplayWeight before any pound conversion.
                int weight = Units.fromDisplayWeight(kilograms);
                // Unit 1 shows the rounded kilograms directly. Any other unit shows
                // UsUnits.getPoundsFromKg of the converted weight.
                fragment.weightInput.setText(String.valueOf(fragment.unit == 1 ? kilograms : UsUnits.getPoundsFromKg(weight)));
                // Marks the field as filled from Fit and keeps the point's time in milliseconds.
                // Unticking the box clears this flag again in GoogleFitCheckListener.
                fragment.weightFromGoogleFit = true;
                fragment.fitTimestamp = point.getTimestamp(TimeUnit.MILLISECONDS);
            }
        });
    }

    /**
     * A suspended connection is ignored, and no read is retried here.
     */
    @Override
    public void onConnectionSuspended(int cause) {
    }
}
