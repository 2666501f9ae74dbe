/*
 * Runs one of two background jobs on an AsyncTask, chosen by kind. Kind 2 waits briefly for ad
 * data, builds an ad URL from the builder's parameters and loads it into the builder's WebView.
 * Kind 3 checks Google Play services availability for an activity and logs a nonzero status as an
 * event. doInBackground returns a String for kind 2 and an Integer for kind 3, and onPostExecute
 * casts its argument back to that type, so the two methods must agree for each kind.
 */
package app.dashboard;

import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;

import app.adparams.AdParams;
import app.ads.AdUrlBuilder;
import app.dispatch3.AdLogger;
import app.host.StatisticHost;
import app.playservices.PlayServiceHelper;
import app.prefs.PreferenceKeys;

import com.zalrano.hydrocoach.ui.MainActivity;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.internal.ads.zzavs;
import com.google.android.gms.internal.ads.zzavt;
import com.google.android.gms.internal.ads.zzbeo;

import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Kinds 2 and 3 of BackgroundTask, moved out of it unchanged: an ad-URL builder of the Google
 * Mobile Ads library (internal zz* types) and a Play services availability check. Nothing in the
 * app starts either kind; the statistics kinds 0 and 1 stay in BackgroundTask.
 */
public final class BackgroundTaskLibraryKinds extends AsyncTask {
        /**
         * kind selects the branch in both doInBackground and onPostExecute. target is the builder
         * for kind 2 and the activity for kind 3.
         */
        public final int kind;
        public final Object target;

        public BackgroundTaskLibraryKinds (AdUrlBuilder tAdUrlBuilder) {
            this.kind = 2 ;
            this.target = tAdUrlBuilder ;
        }
        /**
         * Runs the Play services check (kind 3) against the given activity.
         */
        public BackgroundTaskLibraryKinds (MainActivity tActivity, StatisticHost tListener) {
            // The StatisticHost argument is not kept; only the activity becomes the target.
            this.kind = 3 ;
            this.target = tActivity ;
        }


        @Override
        public final Object doInBackground(final Object[] params) {
            switch (kind) {
                case 2 : {
                    AdUrlBuilder adUrlBuilder = (AdUrlBuilder) target;
                    try {
                        // Waits at most 1000 ms. On interruption, failure or timeout the error is
                        // only logged, and adData keeps whatever it held before, possibly null.
                        adUrlBuilder.adData = (zzavs) adUrlBuilder.adDataFuture.get(1000L, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException | ExecutionException e) {
                        AdLogger.error("", e);
                    } catch (TimeoutException e) {
                        AdLogger.error("", e);
                    }

                    // Now that we have them, go ahead and attempt to generate the ad URL.
                    Uri.Builder builder = new Uri.Builder();
                    builder.scheme("https://").appendEncodedPath((String) zzbeo.zzd.zze());
                    // query, pubId and mappver are cast to String, so a value of another type ends
                    // the task with ClassCastException before any URL is built.
                    AdParams adParams = adUrlBuilder.adParams;
                    builder.appendQueryParameter("query", (String) adParams.query);
                    builder.appendQueryParameter("pubId", (String) adParams.pubId);
                    builder.appendQueryParameter("mappver", (String) adParams.appVersion);
                    // A TreeMap iterates its keys in sorted order, so the extra parameters are
                    // appended in a stable order. Every value must be a String or the cast fails.
                    TreeMap extras = (TreeMap) adParams.extras;
                    for (String key : (Set<String>) extras.keySet()) {
                        builder.appendQueryParameter(key, (String) extras.get(key));
                    }
                    Uri uri = builder.build();
                    zzavs adData = adUrlBuilder.adData;
                    // Without ad data, the URI built above is used unchanged. A zzavt failure is
                    // logged and also leaves it unchanged.
                    if (adData != null) {
                        try {
                            uri = adData.zzb(uri, adUrlBuilder.context);
                        } catch (zzavt e) {
                            AdLogger.error("Unable to process ad data", e);
                        }
                    }
                    // The result has the form base#query, with the parameters placed after the
                    // fragment marker.
                    return PreferenceKeys.concat(adUrlBuilder.getUrlBase(), "#", uri.getEncodedQuery());
                }

                // Every kind other than 2 runs the Play services check.
                default:
                    try {
                        // Returns 0 when the check passes. Otherwise it returns the status code
                        // from whichever exception was thrown, and onPostExecute logs it only when
                        // nonzero.
                        PlayServiceHelper.checkAvailability((MainActivity) target);
                    } catch (GooglePlayServicesRepairableException e) {
                        // A repairable problem reports the connection status code the exception
                        // carries.
                        return e.getConnectionStatusCode();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        // errorCode is the field where this exception keeps the unavailable
                        // status.
                        return e.errorCode;
                    }
                    return 0;
            }
        }

        @Override
        public final void onPostExecute(final Object result) {
            switch (kind) {
                case 2 : {
                    // AsyncTask calls onPostExecute on the main thread, so loadUrl touches the
                    // WebView from the thread that owns it.
                    String adUrl = (String) result;
                    WebView webView = ((AdUrlBuilder) target).webView;
                    // Nothing is loaded when the builder has no WebView or no URL was produced.
                    if (webView != null && adUrl != null) {
                        webView.loadUrl(adUrl);
                    }
                    break;
                }

                default:
                    // doInBackground always returns an Integer for this kind, so the unboxing
                    // cannot meet null.
                    int GooglePlayServiceResult = (int)result;

                    if (GooglePlayServiceResult != 0) {
                        // Only a failed check produces an event, so a passing check leaves no
                        // trace; the status code is sent with the activity as context.
                        PlayServiceHelper.eventLogger.logEvent((MainActivity) target, "pi", GooglePlayServiceResult);
                    }
            }
        }
}
