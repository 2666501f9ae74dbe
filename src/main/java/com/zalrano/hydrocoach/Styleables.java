/*
 * Gives the generated R.styleable arrays plain static names; each field holds the same array
 * reference, so indexes follow the declared attribute order.
 */
package com.zalrano.hydrocoach;

/**
 * The attribute sets of the older settings rows, which read them by position (see res/values/attrs_oldfound.xml).
 */
public class Styleables {

    public static final int[] DatePickerPreference = R.styleable.DatePickerPreference;
    public static final int[] IconListPreference = R.styleable.IconListPreference;
    public static final int[] NumberPickerPreference = R.styleable.NumberPickerPreference;
}
