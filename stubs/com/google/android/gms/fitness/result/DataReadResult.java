// Stand-in for Google Fit (play-services-fitness; device/cloud service, not to be had here): the result of the
// older GoogleApiClient history read (HistoryApi), whose client never signs in.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.Collections;
import java.util.List;

/** Stand-in for DataReadResult: the data sets read, one per data type, and the read's status. */
public final class DataReadResult implements Result {
    private final List<DataSet> dataSets;
    private final Status status;

    public DataReadResult(List<DataSet> dataSets, Status status) {
        this.dataSets = Collections.unmodifiableList(dataSets);
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }

    /** The data set of the given type, or null when none was read. */
    public DataSet getDataSet(DataType dataType) {
        for (DataSet set : dataSets) {
            if (set.getDataType().equals(dataType)) return set;
        }
        return null;
    }
}
