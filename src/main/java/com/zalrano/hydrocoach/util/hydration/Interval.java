/*
 * Models a span of time with an amount attached, tagged with an interval type, and passes it
 * between Android components as a Parcelable. Three constructors cover a span known only by its
 * length, a span with fixed start and end, and a stored span with an id. The last two derive
 * timeSpan as to minus from. writeToParcel and CREATOR must handle the fields in the same order.
 */
package com.zalrano.hydrocoach.util.hydration;

import android.os.Parcel;
import android.os.Parcelable;

public class Interval implements Parcelable {
	public static final int INTERVAL_TYPE_EMPTY = 0;
	public static final int INTERVAL_TYPE_TARGET = 1;
	public static final int INTERVAL_TYPE_INTAKE = 2;
	public static final int INTERVAL_TYPE_INTAKE_OVERFLOW = 3;
    /**
     * No constructor sets this, so a new Interval starts as 0, the same value as
     * INTERVAL_TYPE_EMPTY.
     */
    private int intervalType;
    private int id;
	private int amount;
	private long from;
	private long to;
	private long timeSpan;
	private boolean isFilled;
	private long createdOn;

	/**
	 * Always returns the constant 1, whatever the state of any Interval.
	 */
	public static int getNextIntervalMinutes() {
		return 1;
	}

	/**
	 * Used when only a length is known; id -1 and isFilled false separate it from a stored
	 * interval.
	 */
	public Interval(int amount, long timeSpan) {
        this.id = -1;
		this.amount = amount;
		this.timeSpan = timeSpan;
		// -5364666000000 marks a time that has not been set
		this.from = -5364666000000l;
		this.to = -5364666000000l;
		this.createdOn = -5364666000000l;
		this.isFilled = false;
	}
	
	/**
	 * timeSpan is derived from the two times, so from 1000 and to 4000 give 3000.
	 */
	public Interval(int amount, long dateFrom, long dateTo) {
        this.id = -1;
		this.amount = amount;
		this.from = dateFrom;
		this.to = dateTo;
		this.timeSpan = dateTo - dateFrom;
		this.isFilled = false;
		this.createdOn = -5364666000000l;
	}

    /**
     * Only this constructor sets isFilled to true, marking the interval as carrying a real id.
     */
    public Interval(int id, int amount, long dateFrom, long dateTo) {
        this.id = id;
        this.amount = amount;
        this.from = dateFrom;
        this.to = dateTo;
        this.timeSpan = dateTo - dateFrom;
        this.isFilled = true;
        this.createdOn = -5364666000000l;
    }

	public boolean isFilled() {
		return isFilled;
	}

	public void setFilled(boolean filled) {
		this.isFilled = filled;
	}

	public long getTo() {
		return to;
	}

	public void setTo(long to) {
		this.to = to;
	}

	public long getFrom() {
		return from;
	}

	public void setFrom(long from) {
		this.from = from;
	}

	public long getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(long createdOn) {
		this.createdOn = createdOn;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public long getTimeSpan() {
		return timeSpan;
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIntervalType() {
        return intervalType;
    }

    /**
     * Nothing checks that the value is one of the INTERVAL_TYPE_ constants.
     */
    public void setIntervalType(int itemViewType) {
        this.intervalType = itemViewType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(intervalType);
        parcel.writeInt(id);
        parcel.writeInt(amount);
        parcel.writeLong(from);
        parcel.writeLong(to);
        parcel.writeLong(timeSpan);
        // Parcel has no boolean write here, so the flag is stored as the byte 1 or 0.
        parcel.writeByte((byte) (isFilled ? 1 : 0));
        parcel.writeLong(createdOn);
    }

    public static final Parcelable.Creator<Interval> CREATOR = new Parcelable.Creator<Interval>() {
        @Override
        public Interval createFromParcel(Parcel in) {
            int intervalType = in.readInt();
            int id = in.readInt();
            int amount = in.readInt();
            long from = in.readLong();
            long to = in.readLong();
            // This constructor recomputes timeSpan and forces isFilled to true, but the setters
            // that follow replace both with the values from the parcel.
            Interval interval = new Interval(id, amount, from, to);
            interval.setIntervalType(intervalType);
            interval.setTimeSpan(in.readLong());
            interval.setFilled(in.readByte() != 0);
            interval.setCreatedOn(in.readLong());
            return interval;
        }

        @Override
        public Interval[] newArray(int size) {
            return new Interval[size];
        }
    };
}
