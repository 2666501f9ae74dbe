/*
 * Holds a data source, a listener made from a binder, a sampling rate and a maximum report
 * latency, and writes them as four numbered fields inside one parcel object header. Equality and
 * hash code use the data source and the two longs but not the listener, so two requests that
 * differ only in listener are equal. The CREATOR is a Parcelable.Creator that rebuilds instances
 * from parcels.
 */
package app.fitness;

import app.util.ConverterHelper;

import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import listeners.BirthdayListener;

import app.healthdata.read.SensorRequestCreator;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.O_2;

import java.util.Arrays;

import parcel.ParcelableBase;

/**
 * A fitness sensor request for a data source, written to a parcel.
 */
public final class FitnessSensorServiceRequest extends ParcelableBase {
    public static final Parcelable.Creator<FitnessSensorServiceRequest> CREATOR =
            new SensorRequestCreator(4);
    public final fitnessdata.FitnessSession dataSource;
    public final UserData listener;
    public final long samplingRate;
    public final long maxReportLatency;

    public FitnessSensorServiceRequest(fitnessdata.FitnessSession dataSource, IBinder listener, long samplingRate,
                                 long maxReportLatency) {
        this.dataSource = dataSource;
        // The raw binder is wrapped through BirthdayListener.asInterface; writeToParcel later
        // calls asBinder on the result, so a null listener fails there.
        this.listener = BirthdayListener.asInterface(listener);
        this.samplingRate = samplingRate;
        this.maxReportLatency = maxReportLatency;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FitnessSensorServiceRequest)) {
            return false;
        }

        FitnessSensorServiceRequest that = (FitnessSensorServiceRequest) o;
        fitnessdata.FitnessSession otherDataSrc = that.dataSource;
        return O_2.o(this.dataSource, otherDataSrc)
                && this.samplingRate == that.samplingRate
                && this.maxReportLatency == that.maxReportLatency;
    }

    @Override
    public int hashCode() {
        // Hashes the same three values that equals compares, with the longs boxed, so equal
        // requests get equal hash codes.
        return Arrays.hashCode(new Object[] {this.dataSource, this.samplingRate,
                this.maxReportLatency});
    }

    @Override
    public String toString() {
        // Only the data source is printed; the rates and listener are left out.
        return "FitnessSensorServiceRequest{" + this.dataSource + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The returned position is what finishObjectHeader needs to close the object after every
        // field is written; fields are tagged 1 to 4.
        int headerPosition = ConverterHelper.beginObjectHeader(20293, parcel);
        ConverterHelper.writeParcelable(parcel, 1, this.dataSource, flags, false);
        ConverterHelper.writeBinder(parcel, 2, this.listener.asBinder());
        // Each long gets a header naming field 3 or 4 with size 8, the byte length of a Java long,
        // before its value.
        ConverterHelper.writeHeader(parcel, 3, 8);
        parcel.writeLong(this.samplingRate);
        ConverterHelper.writeHeader(parcel, 4, 8);
        parcel.writeLong(this.maxReportLatency);
        ConverterHelper.finishObjectHeader(headerPosition, parcel);
    }
}
