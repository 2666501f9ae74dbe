package app.ads;

import adformats.BaseAd;

import android.content.Context;

import com.google.android.gms.common.internal.O_2;

public abstract class AdManagerAdLoader extends BaseAd {

  /**
   * Checks context, ad unit id and request but not the callback, then always throws.
   */
  public static void load(Context context, String adUnitId, AdManagerAdRequest adManagerAdRequest, AdLoadCallback callback) {
    O_2.j(context, "Context cannot be null.");
    O_2.j(adUnitId, "AdUnitId cannot be null.");
    O_2.j(adManagerAdRequest, "AdManagerAdRequest cannot be null.");
    // fails with a NullPointerException once the arguments are checked
    throw null;
  }
}
