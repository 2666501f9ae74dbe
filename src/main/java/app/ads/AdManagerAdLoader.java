/*
 * Static entry point for loading ad manager ads: it rejects a null context, ad unit id or request
 * through Preconditions, leaves the callback unchecked, and then ends by throwing on every path.
 */
package app.ads;

import adformats.BaseAd;

import android.content.Context;

import com.google.android.gms.common.internal.Preconditions;

public abstract class AdManagerAdLoader extends BaseAd {

  public static void load(Context context, String adUnitId, AdManagerAdRequest adManagerAdRequest, AdLoadCallback callback) {
    Preconditions.checkNotNull(context, "Context cannot be null.");
    Preconditions.checkNotNull(adUnitId, "AdUnitId cannot be null.");
    Preconditions.checkNotNull(adManagerAdRequest, "AdManagerAdRequest cannot be null.");
    // fails with a NullPointerException once the arguments are checked
    throw null;
  }
}
