/*
 * Sets the app-wide night mode from a stored theme id, works out whether the app and its widgets
 * show dark colours, and resolves colours from theme attributes with a light-palette fallback
 * resource. resolveThemeColor sits at the centre: the styling methods for icons, texts, toolbars
 * and menus all call it with an attribute and a fallback, then apply the colour as a text colour
 * or a SRC_ATOP colour filter. Snackbar and Google sign-in client factories are thin wrappers with
 * no shared state.
 */
package com.google.common.util.concurrent;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.snackbar.Snackbar;
import com.zalrano.hydrocoach.R;

import app.prefs2.AppPreferences;
import g6.EnumMappers;

/**
 * The app's own merged static helpers for theming and styling (once the shrinker's w_2; the
 * package is not Guava's code). Theme ids are 1 light, 2 dark, 3 device; 4 (not set yet) also
 * follows the device.
 */
public final class ThemeHelpers {

	/**
	 * The private constructor keeps the class a holder of static methods only.
	 */
	private ThemeHelpers() {
	}

	/** Applies the stored app theme as the default night mode. */
	public static void applyNightMode(int themeId) {
		// Any id other than 1 or 2, including negative or unknown values, falls to the default
		// branch and follows the system setting.
		switch (themeId) {
			case 1:
				// setDefaultNightMode is process-wide, and AppCompat recreates its started
				// activities when the mode actually changes.
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				break;
			case 2:
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				break;
			default:
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
				break;
		}
	}

	/** The colour the context's theme gives attr, or the colour resource defColorRes if it gives none. */
	public static int resolveThemeColor(Context context, int attr, int defColorRes) {
		TypedValue value = new TypedValue();
		// With resolveRefs true, references are followed to the final value. A colour defined as a
		// resource, including a selector, leaves resourceId set and is loaded through
		// ContextCompat. A literal colour leaves resourceId 0 and its ARGB value in data.
		if (context.getTheme().resolveAttribute(attr, value, true)) {
			if (value.resourceId != 0) {
				return ContextCompat.getColor(context, value.resourceId);
			}
			// The colour-int type range covers the #argb, #rgb, #aarrggbb and #rrggbb literal
			// forms, so any other type, such as a dimension, falls through to the fallback.
			if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
				return value.data;
			}
		}
		// This is reached when the theme lacks the attribute or resolves it to a non-colour;
		// defColorRes must name a real colour resource, or getColor throws.
		return ContextCompat.getColor(context, defColorRes);
	}

	/** Whether the context shows the dark theme. */
	public static boolean isDarkTheme(Context context) {
		// Masking uiMode keeps only the night bits, so the answer reflects the configuration this
		// context carries rather than any stored preference.
		return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
				== Configuration.UI_MODE_NIGHT_YES;
	}

	/** Whether the widgets use the dark theme: the stored widget theme, or the device's when it follows the device. */
	public static boolean isWidgetDarkTheme(Context context) {
		// -1 is read when no widget theme was saved. The mapped result is then compared with 1 and
		// 2, and any other value defers to the context's own configuration.
		int themeId = EnumMappers.toSourceValue(AppPreferences.getInstance(context).prefs.getInt("appWidgetThemeId", -1));
		if (themeId == 1) {
			return false;
		}
		if (themeId == 2) {
			return true;
		}
		return isDarkTheme(context);
	}

	/**
	 * These overloads wrap Snackbar.make for a string resource or a ready text, and duration takes
	 * one of Snackbar's LENGTH constants.
	 */
	public static Snackbar makeSnackbar(View view, int textRes, int duration) {
		return Snackbar.make(view, textRes, duration);
	}

	public static Snackbar makeSnackbar(View view, CharSequence text, int duration) {
		return Snackbar.make(view, text, duration);
	}

	/** An icon of a value that is fixed (not taken into account): the disabled colour. */
	public static void styleFixedIcon(Context context, ImageView icon) {
		// The icon is recoloured by a filter rather than replaced, and the view's alpha is reset
		// to full so that dimming left from earlier styling does not stay.
		icon.setColorFilter(resolveThemeColor(context, R.attr.hc_text_disabled, R.color.hc_light_text_disabled));
		icon.setAlpha(1.0f);
	}

	/** A text of a value that is fixed: the disabled text colour. */
	public static void styleFixedText(Context context, TextView text) {
		text.setTextColor(resolveThemeColor(context, R.attr.hc_text_disabled, R.color.hc_light_text_disabled));
	}

	/** A title text of a value in force. */
	public static void styleActivePrimaryText(Context context, TextView text) {
		text.setTextColor(resolveThemeColor(context, R.attr.hc_text_primary, R.color.hc_light_text_primary));
	}

	/** A detail text of a value in force. */
	public static void styleActiveSecondaryText(Context context, TextView text) {
		text.setTextColor(resolveThemeColor(context, R.attr.hc_text_secondary, R.color.hc_light_text_secondary));
	}

	/** An icon of a value in force. */
	public static void styleActiveIcon(Context context, ImageView icon) {
		icon.setColorFilter(resolveThemeColor(context, R.attr.hc_diary_goal_icon, R.color.hc_light_diary_goal_icon));
		icon.setAlpha(1.0f);
	}

	/** Styles an activity's toolbar: navigation and overflow icons in the theme's icon colour. */
	public static void tintToolbarIcons(AppCompatActivity activity, Toolbar toolbar) {
		// Each styling call pairs a theme attribute with a light-palette colour resource, which is
		// used when the current theme does not define the attribute.
		int color = resolveThemeColor(activity, R.attr.hc_primary_icon, R.color.hc_light_primary_icon);
		Drawable navigation = toolbar.getNavigationIcon();
		if (navigation != null) {
			// mutate gives this drawable its own state, so the filter does not tint other users of
			// the same drawable resource; SRC_ATOP keeps the icon's shape and replaces its colour.
			navigation.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
		Drawable overflow = toolbar.getOverflowIcon();
		if (overflow != null) {
			overflow.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		}
	}

	/** Tints the menu's icons in the theme's icon colour. */
	public static void tintMenuIcons(Context context, Menu menu) {
		if (context == null) {
			return;
		}
		// An alpha of 255 is fully opaque, so the icons take the theme colour with no
		// transparency.
		tintMenuIcons(menu, resolveThemeColor(context, R.attr.hc_primary_icon, R.color.hc_light_primary_icon), 255);
	}

	/** Tints the menu's icons in color with the given alpha (0..255). */
	public static void tintMenuIcons(Menu menu, int color, int alpha) {
		// Items without an icon are skipped, an empty menu does nothing, and each tinted icon is
		// set back on its item.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			Drawable icon = item.getIcon();
			if (icon != null) {
				icon = icon.mutate();
				icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				icon.setAlpha(alpha);
				item.setIcon(icon);
			}
		}
	}

	/** The Google sign-in client used for signing out of Google. */
	public static GoogleSignInClient getGoogleSignInClient(Context context) {
		// A new client is built on every call with the default sign-in options.
		return GoogleSignIn.getClient(context, GoogleSignInOptions.DEFAULT_SIGN_IN);
	}
}
