// Stand-in for Google Fit (play-services-fitness; device/cloud service, not to be had here): data is kept in memory,
// access is granted or refused as a test sets it (GoogleSignIn.setPermissionsGrantedForTests).
package com.google.android.gms.fitness.data;

/** Stand-in for Value: one field's value in a data point. */
public final class Value {
    private final int format;
    private boolean set;
    private float floatValue;
    private int intValue;

    Value(int format) {
        this.format = format;
    }

    public int getFormat() {
        return format;
    }

    public boolean isSet() {
        return set;
    }

    public float asFloat() {
        if (format != Field.FORMAT_FLOAT) throw new IllegalStateException("Value is not in float format");
        return floatValue;
    }

    public int asInt() {
        if (format != Field.FORMAT_INT32) throw new IllegalStateException("Value is not in int format");
        return intValue;
    }

    public void setFloat(float value) {
        if (format != Field.FORMAT_FLOAT) throw new IllegalStateException("Attempting to set a float value to a non-float field");
        floatValue = value;
        set = true;
    }

    public void setInt(int value) {
        if (format != Field.FORMAT_INT32) throw new IllegalStateException("Attempting to set an int value to a non-int field");
        intValue = value;
        set = true;
    }

    @Override
    public String toString() {
        return !set ? "unset" : format == Field.FORMAT_FLOAT ? Float.toString(floatValue) : Integer.toString(intValue);
    }
}
