// App part of AppUtils that needs app.util3.AppHelper (the ad placement names); split out so the
// rest of AppUtils compiles while AppHelper does not yet.
@file:JvmMultifileClass
@file:JvmName("AppUtils")
package app.util2

import android.content.Context
import app.prefs2.AppPreferences
import app.util3.AppHelper

/**
 * True when the key was never stored, or when at least 300000 ms (5 minutes) have passed since the
 * stored time.
 */
fun canShowPrompt(context: Context): Boolean {
    val preferences = AppPreferences.getInstance(context)
    // The key is the placement name for 10 with _LastShownAt appended; the read below builds the
    // same key again.
    val key = AppHelper.getAdPlacementId(10) + "_LastShownAt"
    val prefs = preferences.prefs
    // The contains check comes first, so a missing key returns true before the default is
    // consulted. A time stored 200000 ms ago gives false, and one stored 300000 ms or more ago
    // gives true.
    return !prefs.contains(key) || System.currentTimeMillis() -
            prefs.getLong(AppHelper.getAdPlacementId(10) + "_LastShownAt", -5364666000000L) >= 300000L
}
