/*
 * Holds one drink interval that HydrationPie turns into a ring segment, and it can travel between
 * components as a Parcelable. The first constructor takes an explicit maximum and marks the
 * interval as limited; the second fixes the maximum at 100 and leaves it unlimited. Both store the
 * start time in kind and compute the duration as end minus start. getAmount passes the stored
 * amount and maximum to FactorCalculator.
 */
package com.zalrano.hydrocoach.share.widgets.hydrationpie;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalrano.hydrocoach.share.sync.FactorCalculator;

public class Interval implements Parcelable {
    public static final Creator<Interval> CREATOR = new IntervalCreator();
    public long kind;
    public long endTime;
    public long rawAmount;
    private int startTime;
    private int endTime2;
    private int amount;
    private int maxAmount;
    private long durationMillis;
    private boolean hasLimit;

    public Interval(int endTime2, int amount, int maxAmount, long kind, long endTime) {
        this.endTime2 = endTime2;
        this.amount = amount;
        this.maxAmount = maxAmount;
        this.kind = kind;
        this.endTime = endTime;
        this.durationMillis = endTime - kind;
        this.hasLimit = true;
        // Both constructors set rawAmount to the same fixed constant.
        this.rawAmount = -5364666000000L;
    }

    public Interval(int amountMl, long startTime, long endTime) {
        // This form gets -1 in place of the value the first constructor takes.
        this.endTime2 = -1;
        this.amount = amountMl;
        this.maxAmount = 100;
        this.kind = startTime;
        this.endTime = endTime;
        this.durationMillis = endTime - startTime;
        this.hasLimit = false;
        this.rawAmount = -5364666000000L;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them, or every later value
     * shifts.
     */
    protected Interval(Parcel in) {
        this.startTime = in.readInt();
        this.endTime2 = in.readInt();
        this.amount = in.readInt();
        this.maxAmount = in.readInt();
        this.kind = in.readLong();
        this.endTime = in.readLong();
        this.durationMillis = in.readLong();
        this.hasLimit = in.readByte() != 0;
        this.rawAmount = in.readLong();
    }

    public final int getAmount() {
        // HydrationPie sizes segments from this computed value, never from the raw amount.
        return FactorCalculator.calculate(this.amount, this.maxAmount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime2);
        dest.writeInt(this.amount);
        dest.writeInt(this.maxAmount);
        dest.writeLong(this.kind);
        dest.writeLong(this.endTime);
        dest.writeLong(this.durationMillis);
        dest.writeByte((byte) (this.hasLimit ? 1 : 0));
        dest.writeLong(this.rawAmount);
    }
}
