/*
 * Static helpers that mostly delegate: colours and snackbars go to ThemeHelpers, date pickers to
 * UserAndUiHelpers, and density conversion to TypedValue. The mail helpers share sendMail, which
 * builds a mailto intent to the address in R.string.about_email_address and offers it through a
 * chooser, turning a missing mail app into a toast. openHelpTranslate opens the translation page
 * from a string resource with ACTION_VIEW.
 */
package com.zalrano.hydrocoach.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseUser;
import com.zalrano.hydrocoach.R;
import com.google.common.util.concurrent.ThemeHelpers;

/**
 * Theme and size helpers of the screens; written from its callers (the page indicator of the goal
 * calculator, the first Firebase version's screens), with only the members they call.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** Density-independent pixels to pixels on this device. */
    public static float dpToPx(Context context, float dp) {
        // At a display density of 2.0, 16 dp becomes 32.0 px; the result is a float and is not
        // rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** The colour the context's theme gives the attribute, else the light theme's colour. */
    @ColorInt
    public static int resolveColor(Context context, @AttrRes int attr, @ColorRes int defColorRes) {
        return ThemeHelpers.resolveThemeColor(context, attr, defColorRes);
    }

    @ColorInt
    public static int getColorFromAttr(Context context, @AttrRes int attr, @ColorRes int defColorRes) {
        // getColorFromAttr and getThemedColor are the same call as resolveColor under other names.
        return resolveColor(context, attr, defColorRes);
    }

    @ColorInt
    public static int getThemedColor(Context context, @AttrRes int attr, @ColorRes int defColorRes) {
        return resolveColor(context, attr, defColorRes);
    }

    public static Snackbar makeSnackbar(View view, int textRes, int duration) {
        return ThemeHelpers.makeSnackbar(view, textRes, duration);
    }

    public static Snackbar makeSnackbar(View view, CharSequence text, int duration) {
        return ThemeHelpers.makeSnackbar(view, text, duration);
    }

    /** The page where users help translate the app. */
    public static void openHelpTranslate(Activity activity, FirebaseUser user) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.translation_help_url))));
    }

    /** A mail to the app's address reporting a translation error. */
    public static void openReportTranslationError(Activity activity, FirebaseUser user) {
        sendMail(activity, activity.getString(R.string.translation_error_email_subject), null);
    }

    /** A mail to the app's address from the user (id, name and e-mail in its text). */
    public static void contactSupport(Activity activity, String userId, String userName, String userEmail) {
        // The text opens with two blank lines and a dashed rule, then "name (email, id)"; a null
        // part shows as the word null.
        sendMail(activity, activity.getString(R.string.feedback_email_subject), "\n\n---\n" + userName + " (" + userEmail + ", " + userId + ")");
    }

    private static void sendMail(Activity activity, String subject, String text) {
        // ACTION_SENDTO with a mailto address limits the chooser to apps that handle mailto links.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", activity.getString(R.string.about_email_address), null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // openReportTranslationError passes null text, so only the subject is filled in.
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_email_chooser_title)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.no_email_app, Toast.LENGTH_SHORT).show();
        }
    }

    /** A date picker in the activity's theme; the month is 0-based as in DatePickerDialog. */
    public static DatePickerDialog createDatePicker(Activity activity, int year, int month, int dayOfMonth,
                                                    DatePickerDialog.OnDateSetListener listener) {
        return com.bumptech.glide.UserAndUiHelpers.createDatePicker(activity, year, month, dayOfMonth, listener);
    }
}
