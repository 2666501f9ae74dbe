/*
 * Gives the target-amount rows' content URI under two field names, both holding the very Uri
 * object HydrocoachContract.TargetAmounts exposes, so either name reaches the same rows.
 */
package com.zalrano.hydrocoach.provider;

import android.net.Uri;

/**
 * The daily target rows (a day's amount with its weight, lifestyle and weather parts) under the name the older
 * settings and first-use screens give them: HydrocoachContract.TargetAmounts.
 */
public class DrinkContract {
    public static final Uri CONTENT_URI = HydrocoachContract.TargetAmounts.CONTENT_URI;
    public static final Uri contentUri = CONTENT_URI;
}
