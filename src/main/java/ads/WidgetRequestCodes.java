/*
 * Static helpers for home-screen widgets and lifestyle data: the process-wide AdManager, a
 * per-widget request code for page-switch broadcasts, a cup icon bitmap, and the database
 * reference of a day's lifestyle level. None of them keeps state; each call reads the current
 * provider or signed-in user anew.
 */
package ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.common.util.concurrent.ThemeHelpers;
import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;

import app.reminder.AnalyticsLogger;
import app.work.CupIconRenderer;
import bundles.ReminderBundles;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import dates.DateKeys;
import org.joda.time.ReadableInstant;
import units.UnitType;
import util.ValueUtils;

/**
 * The widgets' part of this name group (callers also import it as widgetutils.WidgetRequestCodes):
 * the request code of a widget's page-switch broadcasts and the icon of a cup on a widget.
 */
public final class WidgetRequestCodes {

    private WidgetRequestCodes() {
    }

    /**
     * The one ads provider of the process (the same AdManager the main screen starts through I4.AdsProviderHolder.getProvider()).
     */
    public static app.ads2.AdManager getInstance() {
        // The provider must be an AdManager; anything else fails with a ClassCastException.
        return (app.ads2.AdManager) I4.AdsProviderHolder.getProvider();
    }

    /**
     * The request code of the view-flipper's page broadcasts of one widget: one per widget, so the
     * broadcasts of two widgets are two PendingIntents (their intents differ only in the extras).
     */
    public static int getRequestCode(int appWidgetId) {
        // Example: widget ids 7 and 8 give 30007 and 30008, so their PendingIntents do not replace
        // each other.
        return 30000 + appWidgetId;
    }

    /**
     * A cup's icon for a widget: the cup with its level; without pro features the cup is drawn in
     * the theme's plain control colour (the widget shows the pro lock beside it).
     */
    public static Bitmap renderIcon(Context context, DrinkEntry entry, UnitType unitType, boolean hasProFeatures) {
        Drawable drawable = CupIconRenderer.render(context, entry, unitType, true, false);
        // With pro features the rendered colours stay as they are; only the non-pro case is
        // tinted.
        if (!hasProFeatures) {
            drawable.setTint(ThemeHelpers.resolveThemeColor(context, androidx.appcompat.R.attr.colorControlNormal, R.color.pattens_blue));
        }
        // The drawable is converted because the method hands the widget its icon as a Bitmap.
        return ValueUtils.toBitmap(drawable);
    }

    /**
     * The diary goal page's lifestyle level in force from a day on: users/&lt;uid&gt;/lfstl/&lt;day key&gt;.
     */
    public static DatabaseReference dayRef(ReadableInstant day) {
        // The path is rebuilt on each call from whoever is signed in at that moment.
        return ReminderBundles.userRef(FirebaseAuth.getInstance().getCurrentUser(), AnalyticsLogger.LIFESTYLE_KEY)
                .child(DateKeys.dayKey(day));
    }
}
