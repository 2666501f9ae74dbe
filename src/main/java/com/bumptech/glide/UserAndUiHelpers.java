/*
 * Gives static access to the signed-in Firebase user and that user's realtime database node,
 * builds date and time picker dialogs, resolves theme colours and decides whether a cup theme may
 * be used. Each method is stateless and reads FirebaseAuth or FirebaseDatabase afresh on every
 * call. The database helpers chain, with userRef extending getRootRef, and other helpers build
 * paths from userRef.
 */
package com.bumptech.glide;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.net.Uri;

import com.google.android.material.color.MaterialColors;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;

import app.model.ProductSku;
import app.sync.CupThemes;

/**
 * Static helpers of the app that the minified build merged into one host class under this name
 * (not Glide): database references of the signed-in user, the user's name and picture, and the
 * date/time picker dialogs.
 */
public final class UserAndUiHelpers {
    /**
     * The private constructor keeps the class a holder of static methods that is never
     * instantiated.
     */
    private UserAndUiHelpers() {
    }

    /** The root of the realtime database. */
    public static DatabaseReference getRootRef() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** The node of one user, users/&lt;uid&gt;. */
    public static DatabaseReference userRef(FirebaseUser user) {
        // getUid is called on the user without a null check, so a signed-in user is a
        // precondition; passing FirebaseAuth's current user while nobody is signed in throws
        // NullPointerException here.
        return getRootRef().child("users").child(user.getUid());
    }

    /** The id of a user as it appears in database paths. */
    public static String userIdOf(FirebaseUser user) {
        return user.getUid();
    }

    /** The id of the signed-in user, or null when nobody is signed in. */
    public static String getUserId() {
        // The current user is read on each call, so consecutive calls follow any sign-in or
        // sign-out that happens between them.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : user.getUid();
    }

    /** The display name of the signed-in user, or null. */
    public static String getDisplayName() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : user.getDisplayName();
    }

    /** The picture of the signed-in user, or null. */
    public static Uri getPhotoUri() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user == null ? null : user.getPhotoUrl();
    }

    /** A date picker in the context's theme; month is 0-based as in DatePickerDialog. */
    public static DatePickerDialog createDatePicker(Context context, int year, int month, int dayOfMonth,
            DatePickerDialog.OnDateSetListener listener) {
        // The arguments are reordered to fit the DatePickerDialog constructor, which takes the
        // listener before the year, month and day.
        return new DatePickerDialog(context, listener, year, month, dayOfMonth);
    }

    /** A time picker in the context's theme. */
    public static TimePickerDialog createTimePicker(Context context, int hourOfDay, int minute, boolean is24HourView,
            TimePickerDialog.OnTimeSetListener listener) {
        return new TimePickerDialog(context, listener, hourOfDay, minute, is24HourView);
    }

    /** The colour of a theme attribute, or the default when the theme does not set it. */
    public static int getAttrColor(Context context, int attr, int defaultColor) {
        return MaterialColors.getColor(context, attr, defaultColor);
    }

    /**
     * Whether the user may use a cup theme: a theme without a product is free; a sold one must be
     * bought (on its own or with all themes) or unlocked by a promo code.
     */
    public static boolean isCupThemeUnlocked(UserData user, CupThemes theme) {
        // The null checks come first, so a theme with no product is unlocked for any user,
        // including a null one.
        if (theme == null || theme.product == null) {
            return true;
        }
        // The checks short-circuit in order: the theme's own product, then the all-themes product,
        // then a promo unlock for the theme's product. For example, a user who bought only
        // CUP_THEME_ALL passes at the second check, and the promo lookup never runs.
        return UserData.hasPurchasedSku(user, theme.product) || UserData.hasPurchasedSku(user, ProductSku.CUP_THEME_ALL)
                || UserData.getPromoUnlockedPurchase(user, theme.product) != null;
    }
}
