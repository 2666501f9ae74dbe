/*
 * Static helpers around views and intents. The API and screen-size checks read Build and the
 * configuration, and crossfade runs two view animations side by side. Every outside page opens
 * through open() as an ACTION_VIEW intent, and the store link is built from the app's own package
 * name.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import com.zalrano.hydrocoach.ui.reminder.RemindingTimesActivity;

/**
 * View and navigation helpers of the older screens: API and tablet checks, a cross-fade, the store, fan pages
 * and the reminder times settings.
 */
public class UIUtils {

    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/hydrocoach";

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isTablet(Context context) {
        // Masking keeps only the size class; large and xlarge screens both pass, since xlarge
        // ranks above large.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Fades the first view in and the second out over the duration in ms.
     */
    public static void crossfade(final View in, final View out, long duration) {
        // Setting alpha to 0 before making the view visible keeps it from flashing at full opacity
        // before the fade starts.
        in.setAlpha(0f);
        in.setVisibility(View.VISIBLE);
        // A null listener clears any listener left on this view's animator by an earlier
        // animation.
        in.animate().alpha(1f).setDuration(duration).setListener(null);
        out.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The view becomes GONE after the fade, so it stops taking space and touches.
                out.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The child showing an adapter position, or null when it is scrolled out of sight.
     */
    public static View getViewAtPostion(AdapterView<?> view, int position) {
        // With the first visible position at 10, position 12 is child 2. A position outside the
        // visible range gives an index for which getChildAt returns null.
        return view.getChildAt(position - view.getFirstVisiblePosition());
    }

    public static void navigateToStoreByFlavor(Context context) {
        open(context, STORE_URL + context.getPackageName());
    }

    /** The pro version is the same store entry (pro is bought in the app). */
    public static void navigateToStoreByFlavorProVersion(Context context) {
        navigateToStoreByFlavor(context);
    }

    public static void navigateToFacebookFanpage(Context context) {
        open(context, FACEBOOK_PAGE_URL);
    }

    /** Google+ is gone; the store page takes its place. */
    public static void navigateToGooglePlusPage(Context context) {
        navigateToStoreByFlavor(context);
    }

    public static void startRemindingTimeSettingsFlow(Activity activity) {
        activity.startActivity(new Intent(activity, RemindingTimesActivity.class));
    }

    private static void open(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the call work from a non-activity context, such as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
