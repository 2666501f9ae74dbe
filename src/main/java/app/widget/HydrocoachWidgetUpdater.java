/*
 * Renders and pushes the RemoteViews for four kinds of home-screen widget: a single cup, a
 * hydration pie, a pie with three cup buttons, and a paged view flipper. The content comes from
 * one HydrationState snapshot and one GoalCalculator (elteRen). updateAllWidgets looks up the
 * installed ids for each provider and passes them to updateWidgets. updateWidgets handles the four
 * id arrays in a fixed order, builds a fresh RemoteViews for every valid id, and hands it to
 * AppWidgetManager.updateAppWidget. Every kind shows live content only when
 * AnalyticsLogger.isReady() and isLoaded() are both true, and a placeholder otherwise. The pie
 * drawings read elteRen's fields right after calls to its refresh().
 */
package app.widget;

import androidx.core.content.ContextCompat;

import ads.WidgetRequestCodes;

import intents.ServicePendingIntents;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import app.drink.DrinkTypes;
import app.prefs2.AppPreferences;
import app.reminder.AnalyticsLogger;
import app.reminder.HydrationState;
import app.widget.intent.DrinkLogCrud;
import app.work.CupIconRenderer;

import com.zalrano.hydrocoach.R;
import com.zalrano.hydrocoach.appwidgets.CupSizesRemoteViewService;
import com.zalrano.hydrocoach.appwidgets.DrinkLogsRemoteViewService;
import com.zalrano.hydrocoach.appwidgets.HydrocoachOneCupAppWidgetProvider;
import com.zalrano.hydrocoach.appwidgets.HydrocoachPieAppWidgetProvider;
import com.zalrano.hydrocoach.appwidgets.HydrocoachProPieAppWidgetProvider;
import com.zalrano.hydrocoach.appwidgets.HydrocoachViewFlipperAppWidgetProvider;
import com.zalrano.hydrocoach.appwidgets.WidgetOneCupConfigActivity;
import com.zalrano.hydrocoach.appwidgets.WidgetThreeCupsConfigActivity;
import com.zalrano.hydrocoach.services.DrinkLogCrudForegroundService;
import com.zalrano.hydrocoach.services.DrinkLogCrudService;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DayRecord;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.DrinkEntry;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.ReminderSettings;
import com.zalrano.hydrocoach.share.data.realtimedatabase.entities.UserData;
import com.zalrano.hydrocoach.ui.MainActivity;
import com.zalrano.hydrocoach.ui.uicomponents.hydrationpie.HydrationPie;
import com.google.common.util.concurrent.ThemeHelpers;

import goal.GoalCalculator;

import units.AmountFormatter;
import units.UnitType;

import reminder2.ReminderWindow;

import util.ValueUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Abstract and holding only static methods, so it is used through the class and never instantiated
 * directly.
 */
public abstract class HydrocoachWidgetUpdater {
    static {
        ValueUtils.makeLogTag(HydrocoachWidgetUpdater.class.getSimpleName());
    }

    /**
     * Collects the ids of every installed widget for each of the four providers and renders them
     * all in one updateWidgets call. The data passed in is shared by all of them.
     */
    public static void updateAllWidgets(Context context, HydrationState hydrationState, GoalCalculator elteRen) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // getInstance can return null when the device offers no widget support. In that case
        // nothing is rendered, and updateWidgets is not reached.
        if (appWidgetManager == null) {
            return;
        }
        // The argument order must match updateWidgets: one-cup ids, pie ids, pro-pie ids, then
        // view-flipper ids. Swapping two of them would render a layout into a widget of the wrong
        // kind.
        updateWidgets(
                context,
                hydrationState,
                elteRen,
                appWidgetManager.getAppWidgetIds(new ComponentName(context, HydrocoachOneCupAppWidgetProvider.class)),
                appWidgetManager.getAppWidgetIds(new ComponentName(context, HydrocoachPieAppWidgetProvider.class)),
                appWidgetManager.getAppWidgetIds(new ComponentName(context, HydrocoachProPieAppWidgetProvider.class)),
                appWidgetManager.getAppWidgetIds(new ComponentName(context, HydrocoachViewFlipperAppWidgetProvider.class))
        );
    }

    /**
     * Each array may be null to skip that widget kind entirely. An empty array also renders
     * nothing for that kind. Ids equal to INVALID_APPWIDGET_ID are skipped one by one. Every
     * remaining widget gets a RemoteViews built from scratch, so any view not touched in its
     * branch falls back to its layout default.
     */
    public static void updateWidgets(
            Context context,
            HydrationState hydrationState,
            GoalCalculator elteRen,
            int[] appWidgetIds1x1,
            int[] appWidgetIds3x3,
            int[] appWidgetIds3x3Pro,
            int[] appWidgetIdsViewFlipper) {

        // Looked up again so that callers passing their own id arrays (not only updateAllWidgets)
        // get the same null guard. A null manager means no widget of any kind is touched.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        if (appWidgetManager != null) {

            //one cup widget
            if(appWidgetIds1x1 != null) {
                // One-cup widget: one button that logs a preset cup size, or asks the user to pick
                // one when none is set.
                for(int widgetId : appWidgetIds1x1) {
                    if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        // A new RemoteViews per widget, so settings from one widget id never leak
                        // into the next id's update.
                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_one_cup);

                        if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                            // The preference and the theme check are read per widget, but neither
                            // depends on widgetId, so every one-cup widget gets the same styling.
                            AppPreferences preferences = AppPreferences.getInstance(context);
                            boolean useTransparentBackground = preferences.getUseTransparentWidgetBackground();
                            boolean isDarkTheme = ThemeHelpers.isWidgetDarkTheme(context);

                                // The theme picks the ripple background and text color. A
                                // transparent background replaces only the ripple drawable, while
                                // the text color still follows the theme.
                                if(isDarkTheme) {
                                    remoteViews.setInt(R.id.imgCup, "setBackgroundResource", useTransparentBackground ? R.drawable.rounded_ripple_transparent : R.drawable.rounded_ripple_dark);
                                    remoteViews.setTextColor(R.id.txtAmount, ContextCompat.getColor(context, R.color.dark_on_surface_emphasis_high));
                                } else {
                                    remoteViews.setInt(R.id.imgCup, "setBackgroundResource", useTransparentBackground ? R.drawable.rounded_ripple_transparent : R.drawable.rounded_ripple_light);
                                    remoteViews.setTextColor(R.id.txtAmount, ContextCompat.getColor(context, R.color.light_on_surface_emphasis_high));
                                }

                            // Both checks must pass before any hydrationState data is read.
                            // Otherwise the else branch shows the launcher icon and "xx" as a
                            // placeholder.
                            if(AnalyticsLogger.isReady() && AnalyticsLogger.isLoaded()) {
                                // The cup size id is stored per widget id. A null id leaves entry
                                // null, which later selects the "add cup" branch for users who
                                // have the pro features.
                                String cupSizeId = preferences.getWidget1x1CupSizeId(widgetId);

                                // getEntry can also return null for an id that no longer matches
                                // an entry. The pro branch treats that the same as no id at all.
                                DrinkEntry entry = null;
                                if(cupSizeId != null) {
                                    entry = hydrationState.getEntry(cupSizeId);
                                }
                                // One formatter per widget, built for the state's unit type, is
                                // used for the amount label in both branches below.
                                UnitType unitType = hydrationState.getUnitType();
                                AmountFormatter amountFormatter = new AmountFormatter(unitType);

                                // Without the pro features the widget still shows the chosen cup,
                                // but tapping it opens MainActivity instead of logging a drink.
                                // The imgPro marker is made visible to show this.
                                if(!UserData.getHasProFeatures(hydrationState.data)) {
                                    // The rendered icon is tinted with the theme's
                                    // colorControlNormal attribute. R.color.pattens_blue is passed
                                    // as the fallback color. The pro branch draws its icon without
                                    // a tint.
                                    Drawable drawable = CupIconRenderer.render(context, entry, unitType, true, false);
                                    drawable.setTint(ThemeHelpers.resolveThemeColor(context, androidx.appcompat.R.attr.colorControlNormal, R.color.pattens_blue));
                                    remoteViews.setImageViewBitmap(R.id.img, ValueUtils.toBitmap(drawable));
                                    remoteViews.setTextViewText(R.id.txtAmount, amountFormatter.format(DrinkEntry.getAmountWithFactorSafely(entry, unitType)));
                                    // The request code widgetId * 9997 keeps each widget's
                                    // PendingIntent separate. For example, widget 5 uses 49985,
                                    // while its pro log action uses 49995 and its config action
                                    // 49990, so the three never collide for one widget.
                                    remoteViews.setOnClickPendingIntent(R.id.imgCup, MainActivity.createPendingIntentForRequest(context, 8, widgetId * 9997, 8));
                                    remoteViews.setViewVisibility(R.id.imgPro, View.VISIBLE);

                                } else {
                                    // INVISIBLE keeps the marker's layout space, so the cup does
                                    // not shift between the pro and non-pro states.
                                    remoteViews.setViewVisibility(R.id.imgPro, View.INVISIBLE);

                                    // A resolved entry gets its icon, its factor-adjusted amount
                                    // and a direct logging action. A missing entry falls through
                                    // to the configuration prompt.
                                    if (entry != null) {
                                        remoteViews.setImageViewBitmap(R.id.img, ValueUtils.toBitmap(CupIconRenderer.render(context, entry, unitType, true, false)));
                                        remoteViews.setTextViewText(R.id.txtAmount, amountFormatter.format(DrinkEntry.getAmountWithFactorSafely(entry, unitType)));

                                        // Tapping logs the cup through DrinkLogCrud with mode 8
                                        // and this cup size id. The request code widgetId * 9999
                                        // keeps each widget's logging intent apart from its other
                                        // intents.
                                        remoteViews.setOnClickPendingIntent(R.id.imgCup, DrinkLogCrud.createWithDb(8, cupSizeId).getPendingIntent(context, widgetId * 9999));


                                    } else {

                                        // The add-cup icon and the "xx" text mark an unconfigured
                                        // widget until a cup size is saved for this id.
                                        remoteViews.setImageViewResource(R.id.img, R.drawable.ic_add_cup);
                                        remoteViews.setTextViewText(R.id.txtAmount, "xx");

                                        // The config activity receives the current time as
                                        // intake.day, mode 4 and the widget id. The widget id is
                                        // what lets the activity store the chosen cup size for
                                        // this widget only.
                                        Intent configIntent = new Intent(context, WidgetOneCupConfigActivity.class);
                                        configIntent.putExtra("intake.day", System.currentTimeMillis());
                                        configIntent.putExtra("intake.mode", 4);
                                        configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

                                        // The request code widgetId * 9998 gives each widget its
                                        // own config PendingIntent. Without it, extras such as
                                        // EXTRA_APPWIDGET_ID could belong to another widget's
                                        // cached intent.
                                        remoteViews.setOnClickPendingIntent(R.id.imgCup, PendingIntent.getActivity(context, widgetId * 9998, configIntent, PendingIntent.FLAG_IMMUTABLE));

                                        // GONE rather than INVISIBLE, so the hidden marker takes
                                        // no space next to the add-cup prompt.
                                        remoteViews.setViewVisibility(R.id.imgPro, View.GONE);
                                    }

                                }

                            } else {
                                remoteViews.setImageViewResource(R.id.img, R.mipmap.ic_launcher);
                                remoteViews.setTextViewText(R.id.txtAmount, "xx");
                                remoteViews.setOnClickPendingIntent(R.id.imgCup, PendingIntent.getActivity(context, 3, MainActivity.createIntent(context, 8), PendingIntent.FLAG_IMMUTABLE));

                            }
                        }

                        // Runs for both the data and the placeholder branches, so a widget always
                        // gets a complete view set even before data is available.
                        appWidgetManager.updateAppWidget(widgetId, remoteViews);
                    }
                }
            }

            //pie widget
            if(appWidgetIds3x3 != null) {
                // Pie widget: a hydration pie and a text total. It does not check
                // UserData.getHasProFeatures, so all users see the same content.
                for(int widgetId : appWidgetIds3x3) {
                    if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        // Built before the data check because both branches attach the same tap
                        // action to layoutPie.
                        PendingIntent pendingIntentMain = MainActivity.createPendingIntent(context, 6);
                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_pie);


                        // With data, the info text is hidden and the pie is drawn. Without data,
                        // the else branch shows txtInfo and hides the pie, and tapping still opens
                        // MainActivity.
                        if(AnalyticsLogger.isReady() && AnalyticsLogger.isLoaded()) {
                            remoteViews.setViewVisibility(R.id.txtInfo, View.GONE);
                            remoteViews.setViewVisibility(R.id.imgPie, View.VISIBLE);
                            remoteViews.setOnClickPendingIntent(R.id.layoutPie, pendingIntentMain);
                            final boolean isDarkMode = ThemeHelpers.isWidgetDarkTheme(context);
                            final boolean isTransparentBg = AppPreferences.getInstance(context).getUseTransparentWidgetBackground();

                            // The size argument is 200 dp in pixels, rounded. For example, density
                            // 2.0 gives 400 px and density 2.625 gives 525 px. The second argument
                            // is the all_spacing_16 dimension in pixels.
                            HydrationPie hydrationPie = new HydrationPie(context, isDarkMode);
                            hydrationPie.updateStrokeWidth(Math.round(context.getResources().getDisplayMetrics().density * 200.0F), context.getResources().getDimensionPixelSize(R.dimen.all_spacing_16));
                            // Notification and reminder settings are read from AnalyticsLogger's
                            // current state. isReminderOffByTime is checked against the start of
                            // today from elteRen's reminder window.
                            final boolean useReminder = DayRecord.getUseReminderSafely(AnalyticsLogger.getState().getNotification());
                            final ReminderSettings reminderSettings = AnalyticsLogger.getState().getReminder();
                            elteRen.refresh();
                            final boolean isReminderOff = ReminderSettings.isReminderOffByTime(reminderSettings, elteRen.reminderWindow.startOfToday);
                            final boolean shouldNotify;

                            // shouldNotify is true only if reminders are on, not switched off for
                            // today, the current time lies in the reminder window, and
                            // totalFallbackAmount is below getSumAmount(). For example, 1200
                            // against a sum of 2000 inside the window gives true, while 2000
                            // against 2000 gives false.
                            if (useReminder && !isReminderOff) {
                                elteRen.refresh();
                                final ReminderWindow window = elteRen.reminderWindow;
                                elteRen.refresh();
                                final long now = elteRen.now.getMillis();
                                shouldNotify = (window.containsMillis(now) && hydrationState.totalFallbackAmount < hydrationState.getSumAmount());
                            } else {
                                shouldNotify = false;
                            }

                            // Every read of an elteRen field below follows a refresh() call, so
                            // each value comes from a freshly refreshed state. Keep that pairing
                            // when adding or moving reads.
                            hydrationPie.setDarkMode(isDarkMode);
                            UnitType pieUnitType = hydrationState.getUnitType();
                            long sumAmount = hydrationState.getSumAmount();
                            elteRen.refresh();
                            long dayStart = elteRen.dayStart;
                            elteRen.refresh();
                            long dayEnd = elteRen.dayEnd;
                            elteRen.refresh();
                            double progress = elteRen.progress;
                            long fallbackAmount = hydrationState.totalFallbackAmount;
                            // The ArrayList constructor copies the map's values, so the pie gets
                            // its own list. Later changes to intakeMap do not alter the data
                            // already handed to setData.
                            ArrayList intakes = new ArrayList(hydrationState.intakeMap.values());
                            elteRen.refresh();
                            // setData gets the unit, the sum, the day range, the progress, the
                            // fallback amount, the intake list and elteRen.color. The result is
                            // turned into the bitmap set on imgPie.
                            hydrationPie.setData(pieUnitType, sumAmount, dayStart, dayEnd, progress, fallbackAmount, intakes, elteRen.color, false, shouldNotify);

                            remoteViews.setImageViewBitmap(R.id.imgPie, hydrationPie.getBitmap());

                            // With a transparent background the backing disc is hidden. Otherwise
                            // a filled circle in the theme's surface color is drawn behind the
                            // pie.
                            if (isTransparentBg) {
                                remoteViews.setViewVisibility(R.id.imgPieTransparentBg, View.GONE);
                            } else {
                                remoteViews.setViewVisibility(R.id.imgPieTransparentBg, View.VISIBLE);
                                // The bitmap is hydrationPie.size pixels square. The circle is
                                // centred at (center, center) with radius center, so it touches
                                // the bitmap's top and left edges.
                                final int color = ContextCompat.getColor(context, isDarkMode ? R.color.dark_surface : R.color.light_surface);
                                int pieSize = (int) hydrationPie.size;
                                final Bitmap bitmap = Bitmap.createBitmap(pieSize, pieSize, Bitmap.Config.ARGB_8888);
                                final Canvas canvas = new Canvas(bitmap);
                                final Paint bgPaint = new Paint();
                                bgPaint.setColor(color);
                                bgPaint.setStyle(Paint.Style.FILL);
                                final float center = hydrationPie.center;
                                canvas.drawCircle(
                                        center,
                                        center,
                                        center,
                                        bgPaint
                                );
                                // The disc is a separate bitmap in its own ImageView. Its
                                // visibility and the pie bitmap can therefore change
                                // independently.
                                remoteViews.setImageViewBitmap(R.id.imgPieTransparentBg, bitmap);
                            }

                            // Only the total text is recolored here. Its value is set just below
                            // from hydrationState.totalAmount.
                            if (isDarkMode) {
                                remoteViews.setTextColor(R.id.txtHydrationAmount, ContextCompat.getColor(context, R.color.dark_on_surface_emphasis_high));
                            } else {
                                remoteViews.setTextColor(R.id.txtHydrationAmount, ContextCompat.getColor(context, R.color.light_on_surface_emphasis_high));
                            }
                            UnitType unit = hydrationState.getUnitType();
                            // The total shown is totalAmount, formatted in the state's unit and
                            // inserted into the appwidget_current_hydration string. It is not the
                            // sum value passed to the pie.
                            remoteViews.setTextViewText(R.id.txtHydrationAmount, context.getString(R.string.appwidget_current_hydration, new AmountFormatter(unit).format(hydrationState.totalAmount)));

                        } else {

                            // Placeholder state: the info text replaces the pie. The layout stays
                            // tappable so the user can open MainActivity.
                            remoteViews.setViewVisibility(R.id.txtInfo, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.imgPie, View.GONE);
                            remoteViews.setOnClickPendingIntent(R.id.layoutPie, pendingIntentMain);

                        }
                        // Pushes the pie views for this id, whichever branch ran.
                        appWidgetManager.updateAppWidget(widgetId, remoteViews);
                    }
                }
            }

            //pro pie widget
            if(appWidgetIds3x3Pro != null) {
                // Pro pie widget: a larger pie plus three buttons, each holding one saved cup
                // size. Request code 3 is used for the tap that opens MainActivity with 7.
                for(int widgetId : appWidgetIds3x3Pro) {
                    if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        PendingIntent pendingIntentMain = PendingIntent.getActivity(context, 3, MainActivity.createIntent(context, 7), PendingIntent.FLAG_IMMUTABLE);
                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_pro_pie);


                        // Theme and background styling is applied before the data check, so the
                        // placeholder state is styled too.
                        final boolean isDarkTheme = ThemeHelpers.isWidgetDarkTheme(context);
                        final boolean isTransparentBg = AppPreferences.getInstance(context).getUseTransparentWidgetBackground();

                            // In dark theme, transparency swaps the root to
                            // widget_pie_background_transparent, clears the cup bar color and uses
                            // transparent ripples. The light branch below uses
                            // rounded_ripple_transparent for the root instead.
                            if(isDarkTheme) {
                                remoteViews.setInt(R.id.layoutRootPie, "setBackgroundResource", isTransparentBg ? R.drawable.widget_pie_background_transparent : R.drawable.widget_pie_background_dark);
                                remoteViews.setTextColor(R.id.txtHydrationAmount, ContextCompat.getColor(context, R.color.dark_on_surface_emphasis_high));
                                remoteViews.setInt(R.id.layoutCupIcons, "setBackgroundColor",
                                        ContextCompat.getColor(context, isTransparentBg ? R.color.transparent_color : R.color.appwidget_textview));
                                remoteViews.setInt(R.id.layoutCup1, "setBackgroundResource", isTransparentBg ? R.drawable.rounded_ripple_transparent : R.drawable.rounded_ripple_dark);
                                remoteViews.setTextColor(R.id.txtCup1, ContextCompat.getColor(context, R.color.dark_on_surface_emphasis_high));
                                remoteViews.setInt(R.id.layoutCup2, "setBackgroundResource", isTransparentBg ? R.drawable.rounded_ripple_transparent : R.drawable.rounded_ripple_dark);
                                remoteViews.setTextColor(R.id.txtCup2, ContextCompat.getColor(context, R.color.dark_on_surface_emphasis_high));
                                remoteViews.setInt(R.id.layoutCup3, "setBackgroundResource", isTransparentBg ? R.drawable.rounded_ripple_transparent : R.drawable.rounded_ripple_dark);
                                remoteViews.setTextColor(R.id.txtCup3, ContextCompat.getColor(context, R.color.dark_on_surface_emphasis_high));
                                remoteViews.setTextColor(R.id.txtHint, ContextCompat.getColor(context, R.color.dark_on_surface_emphasis_high));
                            } else {
                                remoteViews.setInt(R.id.layoutRootPie, "setBackgroundResource", isTransparentBg ? R.drawable.rounded_ripple_transparent : R.drawable.widget_pie_background_light);
                                remoteViews.setTextColor(R.id.txtHydrationAmount, ContextCompat.getColor(context, R.color.light_on_surface_emphasis_high));
                                remoteViews.setInt(R.id.layoutCupIcons, "setBackgroundColor",
                                        ContextCompat.getColor(context, isTransparentBg ? R.color.transparent_color : R.color.appwidget_textview_dark));
                                remoteViews.setInt(R.id.layoutCup1, "setBackgroundResource", isTransparentBg ? R.drawable.rounded_ripple_transparent : R.drawable.rounded_ripple_light);
                                remoteViews.setTextColor(R.id.txtCup1, ContextCompat.getColor(context, R.color.light_on_surface_emphasis_high));
                                remoteViews.setInt(R.id.layoutCup2, "setBackgroundResource", isTransparentBg ? R.drawable.rounded_ripple_transparent : R.drawable.rounded_ripple_light);
                                remoteViews.setTextColor(R.id.txtCup2, ContextCompat.getColor(context, R.color.light_on_surface_emphasis_high));
                                remoteViews.setInt(R.id.layoutCup3, "setBackgroundResource", isTransparentBg ? R.drawable.rounded_ripple_transparent : R.drawable.rounded_ripple_light);
                                remoteViews.setTextColor(R.id.txtCup3, ContextCompat.getColor(context, R.color.light_on_surface_emphasis_high));
                                remoteViews.setTextColor(R.id.txtHint, ContextCompat.getColor(context, R.color.light_on_surface_emphasis_high));
                            }

                        // With data, txtInfoProPie is hidden and the pie and total are shown. The
                        // else branch does the reverse.
                        if(AnalyticsLogger.isReady() && AnalyticsLogger.isLoaded()) {
                            remoteViews.setViewVisibility(R.id.txtInfoProPie, View.GONE);
                            remoteViews.setViewVisibility(R.id.imgPie, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.txtHydrationAmount, View.VISIBLE);

                            // The size argument here is 275 dp in pixels, rounded. For example,
                            // density 2.0 gives 550 px. The inset is all_spacing_8 in pixels.
                            HydrationPie hydrationPie = new HydrationPie(context, isDarkTheme);
                            hydrationPie.updateStrokeWidth(Math.round(context.getResources().getDisplayMetrics().density * 275.0F), context.getResources().getDimensionPixelSize(R.dimen.all_spacing_8));
                            // The same reminder check as the pie widget. Reminders on and not off
                            // today are both required before the window test is made.
                            final boolean useReminder = DayRecord.getUseReminderSafely(AnalyticsLogger.getState().getNotification());
                            final ReminderSettings reminderSettings = AnalyticsLogger.getState().getReminder();
                            elteRen.refresh();
                            final boolean isReminderOff = ReminderSettings.isReminderOffByTime(reminderSettings, elteRen.reminderWindow.startOfToday);
                            final boolean shouldNotify;

                            // As above, the result is true only inside the reminder window and
                            // while totalFallbackAmount is below getSumAmount().
                            if (useReminder && !isReminderOff) {
                                elteRen.refresh();
                                final ReminderWindow window = elteRen.reminderWindow;
                                elteRen.refresh();
                                final long now = elteRen.now.getMillis();
                                shouldNotify = (window.containsMillis(now) && hydrationState.totalFallbackAmount < hydrationState.getSumAmount());
                            } else {
                                shouldNotify = false;
                            }

                            // The same refresh-then-read order as the pie widget feeds setData.
                            // Each of dayStart, dayEnd, progress and color is read after its own
                            // refresh().
                            hydrationPie.setDarkMode(isDarkTheme);
                            UnitType pieUnitType = hydrationState.getUnitType();
                            long sumAmount = hydrationState.getSumAmount();
                            elteRen.refresh();
                            long dayStart = elteRen.dayStart;
                            elteRen.refresh();
                            long dayEnd = elteRen.dayEnd;
                            elteRen.refresh();
                            double progress = elteRen.progress;
                            long fallbackAmount = hydrationState.totalFallbackAmount;
                            ArrayList intakes = new ArrayList(hydrationState.intakeMap.values());
                            elteRen.refresh();
                            hydrationPie.setData(pieUnitType, sumAmount, dayStart, dayEnd, progress, fallbackAmount, intakes, elteRen.color, false, shouldNotify);
                            // Only the pie bitmap is set here. This layout has no separate backing
                            // disc.
                            remoteViews.setImageViewBitmap(R.id.imgPie, hydrationPie.getBitmap());
                            UnitType unit = hydrationState.getUnitType();
                            AmountFormatter amountFormatter = new AmountFormatter(unit);
                            // amountFormatter is reused for the three cup labels below, so every
                            // label uses the state's unit type.
                            remoteViews.setTextViewText(R.id.txtHydrationAmount, context.getString(R.string.appwidget_current_hydration, amountFormatter.format(hydrationState.totalAmount)));

                            // One config intent, with mode 3 and this widget's id, is shared by
                            // all empty cup slots. Tapping any of them opens
                            // WidgetThreeCupsConfigActivity for this widget.
                            Intent configIntent = new Intent(context, WidgetThreeCupsConfigActivity.class);
                            configIntent.putExtra("intake.day", System.currentTimeMillis());
                            configIntent.putExtra("intake.mode", 3);
                            configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                            // widgetId is the request code, so each pro-pie widget has its own
                            // config PendingIntent with its own EXTRA_APPWIDGET_ID.
                            PendingIntent pendingIntent = PendingIntent.getActivity(
                                    context,
                                    widgetId,
                                    configIntent,
                                    PendingIntent.FLAG_IMMUTABLE);

                            // Ids are stored per widget, and up to the first three are used. For
                            // example, a list of two ids fills slots 1 and 2 and leaves slot 3 as
                            // an add-cup placeholder. Ids past the third are never shown.
                            ArrayList<String> intakeIds = AppPreferences.getInstance(context).getProPieCupSizeIds(widgetId);

                            // The index is checked against size() before get(), so a short list
                            // yields null instead of throwing.
                            String dropId1 = intakeIds.size() > 0 ? intakeIds.get(0) : null;
                            DrinkEntry intakeEntry1 = dropId1 != null ? hydrationState.getEntry(dropId1) : null;
                            // A slot is filled only when its id resolves to an entry. An id whose
                            // entry no longer exists shows the add-cup placeholder.
                            if (intakeEntry1 != null) {
                                // The icon comes from WidgetRequestCodes.renderIcon with the pro
                                // flag, and the label shows the entry's raw getAmount(). The
                                // one-cup widget, by contrast, shows the factor-adjusted amount.
                                remoteViews.setImageViewBitmap(R.id.imgCup1, WidgetRequestCodes.renderIcon(context, intakeEntry1, hydrationState.getUnitType(), UserData.getHasProFeatures(hydrationState.data)));
                                remoteViews.setTextViewText(R.id.txtCup1, amountFormatter.format(intakeEntry1.getAmount()));
                                // With the pro features, the tap logs this cup through
                                // DrinkLogCrud mode 7 with request code 14. Without them, the tap
                                // opens MainActivity with request 51 instead.
                                remoteViews.setOnClickPendingIntent(R.id.layoutCup1, UserData.getHasProFeatures(hydrationState.data) ? DrinkLogCrud.createWithDb(7, dropId1).getPendingIntent(context, 14) : MainActivity.createPendingIntentForRequest(context, 7, 51, 8));
                                // The iocCup1 marker is shown only to users without the pro
                                // features, alongside the MainActivity tap action.
                                remoteViews.setViewVisibility(R.id.iocCup1, UserData.getHasProFeatures(hydrationState.data) ? View.GONE : View.VISIBLE);
                            } else {
                                // The empty slot shows the add icon and "xx", and opens the shared
                                // config intent. Its marker is GONE, since the slot has no cup
                                // that needs the pro features.
                                remoteViews.setImageViewResource(R.id.imgCup1, R.drawable.ic_add_cup);
                                remoteViews.setTextViewText(R.id.txtCup1, "xx");
                                remoteViews.setOnClickPendingIntent(R.id.layoutCup1, pendingIntent);

                                remoteViews.setViewVisibility(R.id.iocCup1, View.GONE);
                            }

                            // Slot 2 follows the slot 1 rules with index 1. Its pro logging intent
                            // uses request code 15.
                            String dropId2 = intakeIds.size() > 1 ? intakeIds.get(1) : null;
                            DrinkEntry intakeEntry2 = dropId2 != null ? hydrationState.getEntry(dropId2) : null;
                            if (intakeEntry2 != null) {
                                remoteViews.setImageViewBitmap(R.id.imgCup2, WidgetRequestCodes.renderIcon(context, intakeEntry2, hydrationState.getUnitType(), UserData.getHasProFeatures(hydrationState.data)));
                                remoteViews.setTextViewText(R.id.txtCup2, amountFormatter.format(intakeEntry2.getAmount()));
                                remoteViews.setOnClickPendingIntent(R.id.layoutCup2, UserData.getHasProFeatures(hydrationState.data) ? DrinkLogCrud.createWithDb(7, dropId2).getPendingIntent(context, 15) : MainActivity.createPendingIntentForRequest(context, 7, 51, 8));
                                remoteViews.setViewVisibility(R.id.iocCup2, UserData.getHasProFeatures(hydrationState.data) ? View.GONE : View.VISIBLE);
                            } else {
                                remoteViews.setImageViewResource(R.id.imgCup2, R.drawable.ic_add_cup);
                                remoteViews.setTextViewText(R.id.txtCup2, "xx");
                                remoteViews.setOnClickPendingIntent(R.id.layoutCup2, pendingIntent);

                                remoteViews.setViewVisibility(R.id.iocCup2, View.GONE);
                            }

                            // Slot 3 follows the same rules with index 2. Its pro logging intent
                            // uses request code 16.
                            String dropId3 = intakeIds.size() > 2 ? intakeIds.get(2) : null;
                            DrinkEntry intakeEntry3 = dropId3 != null ? hydrationState.getEntry(dropId3) : null;
                            if (intakeEntry3 != null) {
                                remoteViews.setImageViewBitmap(R.id.imgCup3, WidgetRequestCodes.renderIcon(context, intakeEntry3, hydrationState.getUnitType(), UserData.getHasProFeatures(hydrationState.data)));
                                remoteViews.setTextViewText(R.id.txtCup3, amountFormatter.format(intakeEntry3.getAmount()));
                                remoteViews.setOnClickPendingIntent(R.id.layoutCup3, UserData.getHasProFeatures(hydrationState.data) ? DrinkLogCrud.createWithDb(7, dropId3).getPendingIntent(context, 16) : MainActivity.createPendingIntentForRequest(context, 7, 51, 8));
                                remoteViews.setViewVisibility(R.id.iocCup3, UserData.getHasProFeatures(hydrationState.data) ? View.GONE : View.VISIBLE);

                            } else {
                                remoteViews.setImageViewResource(R.id.imgCup3, R.drawable.ic_add_cup);
                                remoteViews.setTextViewText(R.id.txtCup3, "xx");
                                remoteViews.setOnClickPendingIntent(R.id.layoutCup3, pendingIntent);

                                remoteViews.setViewVisibility(R.id.iocCup3, View.GONE);
                            }

                            // The pie area keeps the MainActivity tap, separate from the three cup
                            // buttons.
                            remoteViews.setOnClickPendingIntent(R.id.layoutPie, pendingIntentMain);

                        } else {

                            // Placeholder state: the pie and total are hidden, and the info text
                            // carries the MainActivity tap. The cup slots keep their layout
                            // defaults.
                            remoteViews.setViewVisibility(R.id.txtInfoProPie, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.imgPie, View.GONE);
                            remoteViews.setViewVisibility(R.id.txtHydrationAmount, View.GONE);
                            remoteViews.setOnClickPendingIntent(R.id.txtInfoProPie, pendingIntentMain);
                        }

                        // Pushes the pro-pie views for this id.
                        appWidgetManager.updateAppWidget(widgetId, remoteViews);
                    }
                }
            }

            //view flipper widget
            if(appWidgetIdsViewFlipper != null) {
                // View flipper widget: one of three panes chosen per widget. Its live content
                // needs both the data checks and UserData.getHasProFeatures.
                for(int widgetId : appWidgetIdsViewFlipper) {
                    if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_view_flipper);

                        if(AnalyticsLogger.isReady() && AnalyticsLogger.isLoaded()) {
                            if (UserData.getHasProFeatures(hydrationState.data)) {
                                // The stored page for this widget id is mapped by
                                // DrinkTypes.getPageType to 0 (pie), 1 (cup-size list) or 2
                                // (drink-log list).
                                final int pageType = DrinkTypes.getPageType(
                                        AppPreferences.getInstance(context).getViewFlipperPage(widgetId));

                                // The switch has no default. Any other page type sets none of the
                                // three panes' visibility, so they keep their layout defaults,
                                // although the styling and buttons below are still applied.
                                switch (pageType) {
                                    case 1:
                                        remoteViews.setViewVisibility(R.id.layoutPie, View.GONE);
                                        remoteViews.setViewVisibility(R.id.layoutDrinkTypes, View.GONE);
                                        remoteViews.setViewVisibility(R.id.layoutCupSizes, View.VISIBLE);

                                        // The URI built from the intent itself makes each widget's
                                        // adapter intent unique under Intent.filterEquals, which
                                        // ignores extras. Without it, all flipper widgets could
                                        // share one list factory.
                                        Intent intentTypes = new Intent(context, CupSizesRemoteViewService.class);
                                        intentTypes.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                                        intentTypes.setData(Uri.parse(intentTypes.toUri(Intent.URI_INTENT_SCHEME)));
                                        remoteViews.setRemoteAdapter(R.id.layoutCupSizes, intentTypes);

                                        // Collection templates need a mutable PendingIntent on
                                        // Android 12 (S) and later so that each row's fill-in
                                        // intent can add its extras. Earlier versions need no
                                        // mutability flag.
                                        int pendingUpdateFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                                        PendingIntent dropTypeItemPendingIntent;
                                        // From Android 8 (O) on, the row clicks go through
                                        // DrinkLogCrudForegroundService using the helper's widget
                                        // variant. Older versions start DrinkLogCrudService
                                        // directly with request code 21.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            Intent serviceIntent = new Intent(context, DrinkLogCrudForegroundService.class);

                                            dropTypeItemPendingIntent = ServicePendingIntents.getForegroundServicePendingIntentForWidget(
                                                    context, serviceIntent, pendingUpdateFlags);
                                        } else {
                                            Intent serviceIntent = new Intent(context, DrinkLogCrudService.class);

                                            dropTypeItemPendingIntent = PendingIntent.getService(
                                                    context, 21, serviceIntent, pendingUpdateFlags);
                                        }
                                        // The template is combined with each row's fill-in intent
                                        // when a row is tapped, so rows themselves need no
                                        // PendingIntent of their own.
                                        remoteViews.setPendingIntentTemplate(R.id.layoutCupSizes, dropTypeItemPendingIntent);
                                        // Asks the list's RemoteViewsFactory to reload its data.
                                        // It is called before updateAppWidget at the end of this
                                        // loop pass.
                                        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, R.id.layoutCupSizes);

                                        break;
                                    // Drink-log page: the list is bound to lvItems inside
                                    // layoutDrinkTypes. When intakeMap is null or empty, a hint is
                                    // shown.
                                    case 2:
                                        remoteViews.setViewVisibility(R.id.layoutPie, View.GONE);
                                        remoteViews.setViewVisibility(R.id.layoutDrinkTypes, View.VISIBLE);
                                        remoteViews.setViewVisibility(R.id.layoutCupSizes, View.GONE);
                                        HashMap dropTypeMap = hydrationState.intakeMap;
                                        // A null intakeMap counts as size 0 here. The pie pane, in
                                        // contrast, reads intakeMap without this guard.
                                        final int size = dropTypeMap == null ? 0 : dropTypeMap.size();
                                        if (size == 0) {
                                            remoteViews.setViewVisibility(R.id.txtNoDropTypes, View.VISIBLE);
                                            // The hint broadcasts SELECT_PAGE to the flipper
                                            // provider with page_to_select 1. The action differs
                                            // from NEXT_PAGE, so this PendingIntent stays separate
                                            // even though it reuses the same request code.
                                            final int requestCode = WidgetRequestCodes.getRequestCode(widgetId);
                                            Intent intent = new Intent(context, HydrocoachViewFlipperAppWidgetProvider.class);
                                            intent.setAction("hydrocoach.action.SELECT_PAGE");
                                            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                                            intent.putExtra("page_to_select", 1);
                                            remoteViews.setOnClickPendingIntent(R.id.txtNoDropTypes, PendingIntent.getBroadcast(context,
                                                    requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                                        } else {
                                            remoteViews.setViewVisibility(R.id.txtNoDropTypes, View.GONE);
                                        }
                                        // The URI trick again keeps each widget's drink-log
                                        // adapter intent distinct.
                                        Intent intentDropTypes = new Intent(context, DrinkLogsRemoteViewService.class);
                                        intentDropTypes.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                                        intentDropTypes.setData(Uri.parse(intentDropTypes.toUri(Intent.URI_INTENT_SCHEME)));
                                        remoteViews.setRemoteAdapter(R.id.lvItems, intentDropTypes);

                                        // The same mutability rule as the cup-size template. On
                                        // Android O and later this case uses the helper's
                                        // non-widget variant, and below O it uses request code 22.
                                        int pendingUpdateFlagsDrinkTypes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
                                        PendingIntent dropTypePendingIntent;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            Intent serviceIntent = new Intent(context, DrinkLogCrudForegroundService.class);

                                            dropTypePendingIntent = ServicePendingIntents.getForegroundServicePendingIntent(
                                                    context, serviceIntent, pendingUpdateFlagsDrinkTypes);
                                        } else {
                                            Intent serviceIntent = new Intent(context, DrinkLogCrudService.class);

                                            dropTypePendingIntent = PendingIntent.getService(
                                                    context, 22, serviceIntent, pendingUpdateFlagsDrinkTypes);
                                        }
                                        // Binds the row-click template to lvItems, then asks the
                                        // factory to reload that list.
                                        remoteViews.setPendingIntentTemplate(R.id.lvItems, dropTypePendingIntent);
                                        AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widgetId, R.id.lvItems);
                                        break;
                                    // Pie page: the same refresh-then-read order feeds setData,
                                    // and the pie is drawn at the largest size of the three widget
                                    // kinds.
                                    case 0:
                                        remoteViews.setViewVisibility(R.id.layoutPie, View.VISIBLE);
                                        remoteViews.setViewVisibility(R.id.layoutDrinkTypes, View.GONE);
                                        remoteViews.setViewVisibility(R.id.layoutCupSizes, View.GONE);
                                        final boolean isDark = ThemeHelpers.isWidgetDarkTheme(context);

                                        // The size argument is 325 dp in pixels, rounded. For
                                        // example, density 2.0 gives 650 px. The inset is
                                        // all_spacing_custom_5 in pixels.
                                        HydrationPie hydrationPie = new HydrationPie(context, isDark);
                                        hydrationPie.updateStrokeWidth(Math.round(context.getResources().getDisplayMetrics().density * 325.0F), context.getResources().getDimensionPixelSize(R.dimen.all_spacing_custom_5));
                                        final boolean useReminderNew = DayRecord.getUseReminderSafely(AnalyticsLogger.getState().getNotification());
                                        final ReminderSettings reminderSettingsNew = AnalyticsLogger.getState().getReminder();
                                        elteRen.refresh();
                                        final boolean isReminderOffNew = ReminderSettings.isReminderOffByTime(reminderSettingsNew, elteRen.reminderWindow.startOfToday);
                                        final boolean shouldNotifyNew;

                                        // shouldNotifyNew follows the same rule as the other pies:
                                        // reminders on, not off today, now inside the window, and
                                        // totalFallbackAmount below getSumAmount().
                                        if (useReminderNew && !isReminderOffNew) {
                                            elteRen.refresh();
                                            final ReminderWindow windowNew = elteRen.reminderWindow;
                                            elteRen.refresh();
                                            final long nowNew = elteRen.now.getMillis();
                                            shouldNotifyNew = (windowNew.containsMillis(nowNew) && hydrationState.totalFallbackAmount < hydrationState.getSumAmount());
                                        } else {
                                            shouldNotifyNew = false;
                                        }

                                        hydrationPie.setDarkMode(isDark);
                                        UnitType pieUnitType = hydrationState.getUnitType();
                                        long sumAmount = hydrationState.getSumAmount();
                                        elteRen.refresh();
                                        long dayStart = elteRen.dayStart;
                                        elteRen.refresh();
                                        long dayEnd = elteRen.dayEnd;
                                        elteRen.refresh();
                                        double progress = elteRen.progress;
                                        long fallbackAmount = hydrationState.totalFallbackAmount;
                                        // The pie again receives its own copied list of the intake
                                        // values.
                                        ArrayList intakes = new ArrayList(hydrationState.intakeMap.values());
                                        elteRen.refresh();
                                        hydrationPie.setData(pieUnitType, sumAmount, dayStart, dayEnd, progress, fallbackAmount, intakes, elteRen.color, false, shouldNotifyNew);

                                        remoteViews.setImageViewBitmap(R.id.imgPie, hydrationPie.getBitmap());

                                        // A compact formatter shortens both amount texts on this
                                        // page.
                                        UnitType unit = hydrationState.getUnitType();
                                        AmountFormatter amountFormatter = new AmountFormatter(unit);
                                        amountFormatter.compact = true;

                                        // The widget options give the host's reported sizes, which
                                        // Android reports in dp. They decide how much text fits.
                                        AppWidgetManager appWidgetManagerNew = AppWidgetManager.getInstance(context);
                                        Bundle options = appWidgetManagerNew.getAppWidgetOptions(widgetId);
                                        // smallest positive size reported in the widget options, 0 if none
                                        int minWidth;
                                        if (options != null) {
                                            int[] dimensions = {options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 0),
                                                    options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0),
                                                    options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0),
                                                    options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 0)};
                                            // Starting at MAX_VALUE lets the first positive entry
                                            // win. For example, 250, 180, 320 and 0 give 180, and
                                            // four zeros leave MAX_VALUE, which is reset to 0.
                                            minWidth = Integer.MAX_VALUE;
                                            for (int dimension : dimensions) {
                                                if (dimension > 0 && dimension < minWidth) {
                                                    minWidth = dimension;
                                                }
                                            }
                                            if (minWidth == Integer.MAX_VALUE) {
                                                minWidth = 0;
                                            }
                                        } else {
                                            minWidth = 0;
                                        }

                                        // At 300 dp or more, the total and a separate goal line
                                        // from getSumAmount() are shown. Below that, or when no
                                        // size is known (0), only the short total string is shown
                                        // and the goal line is hidden.
                                        if (minWidth >= 300) {
                                            remoteViews.setTextViewText(R.id.txtHydrationAmount, context.getString(R.string.daily_hydration_goals_hydration_stats_title, amountFormatter.format(hydrationState.totalAmount)));
                                            remoteViews.setTextViewText(R.id.txtTitleGoals, context.getString(R.string.daily_hydration_goals_hydration_stats_goal_title, amountFormatter.format(hydrationState.getSumAmount())));
                                            remoteViews.setViewVisibility(R.id.txtTitleGoals, View.VISIBLE);
                                        } else {
                                            remoteViews.setTextViewText(R.id.txtHydrationAmount, context.getString(R.string.appwidget_current_hydration, amountFormatter.format(hydrationState.totalAmount)));
                                            remoteViews.setViewVisibility(R.id.txtTitleGoals, View.GONE);
                                        }
                                        // Tapping the pie pane opens MainActivity with 9.
                                        remoteViews.setOnClickPendingIntent(R.id.layoutPie, MainActivity.createPendingIntent(context, 9));

                                        break;
                                }

                                // Styling runs after the switch and covers every pane, so
                                // switching pages later does not leave a pane unstyled.
                                final boolean isDarkTheme = ThemeHelpers.isWidgetDarkTheme(context);
                                final boolean isTransparentBg = AppPreferences.getInstance(context).getUseTransparentWidgetBackground();

                                // In dark theme, the previous button is always shown and the next
                                // image hidden. Transparency only clears the background colors.
                                if(isDarkTheme) {
                                    remoteViews.setInt(R.id.layoutRoot, "setBackgroundColor",
                                            ContextCompat.getColor(context, isTransparentBg ? R.color.transparent_color : R.color.appwidget_background_dark));
                                    remoteViews.setInt(R.id.layoutPie, "setBackgroundColor", ContextCompat.getColor(context, isTransparentBg ? R.color.transparent_color : R.color.appwidget_background_dark));
                                    remoteViews.setInt(R.id.layoutDrinkTypes, "setBackgroundColor", ContextCompat.getColor(context, isTransparentBg ? R.color.transparent_color : R.color.appwidget_background_dark));
                                    remoteViews.setInt(R.id.txtProRequired, "setBackgroundColor", ContextCompat.getColor(context, isTransparentBg ? R.color.transparent_color : R.color.appwidget_background_dark));
                                    remoteViews.setInt(R.id.layoutSubstances, "setBackgroundColor", ContextCompat.getColor(context, isTransparentBg ? R.color.transparent_color : R.color.appwidget_substances_background_dark));
                                    remoteViews.setTextColor(R.id.txtHydrationAmount, ContextCompat.getColor(context, R.color.dark_on_surface_emphasis_high));
                                    remoteViews.setTextColor(R.id.txtTitleGoals, ContextCompat.getColor(context, R.color.dark_on_surface_emphasis_medium));
                                    remoteViews.setTextColor(R.id.txtNoDropTypes, ContextCompat.getColor(context, R.color.dark_on_surface_emphasis_disabled));
                                    remoteViews.setInt(R.id.layoutCupSizes, "setBackgroundColor", ContextCompat.getColor(context, isTransparentBg ? R.color.transparent_color : R.color.appwidget_textview));
                                    remoteViews.setTextColor(R.id.txtHint, ContextCompat.getColor(context, R.color.dark_on_surface_emphasis_high));
                                    remoteViews.setTextColor(R.id.txtSubHint, ContextCompat.getColor(context, R.color.dark_on_surface_emphasis_high));
                                    remoteViews.setTextColor(R.id.txtSubstances, ContextCompat.getColor(context, R.color.appwidget_info_dark));
                                    remoteViews.setViewVisibility(R.id.bntPrev, View.VISIBLE);
                                    remoteViews.setViewVisibility(R.id.imgNext, View.GONE);


                                } else {
                                    // In light theme, transparency also moves page navigation from
                                    // bntPrev to imgNext. It also switches the substances text to
                                    // the high-emphasis color.
                                    remoteViews.setInt(R.id.layoutRoot, "setBackgroundColor",
                                            ContextCompat.getColor(context, isTransparentBg ? R.color.transparent_color : R.color.appwidget_background_light));
                                    remoteViews.setInt(R.id.layoutPie, "setBackgroundColor", ContextCompat.getColor(context, isTransparentBg ? R.color.transparent_color : R.color.appwidget_background_light));
                                    remoteViews.setInt(R.id.layoutDrinkTypes, "setBackgroundColor", ContextCompat.getColor(context, isTransparentBg ? R.color.transparent_color : R.color.appwidget_background_light));
                                    remoteViews.setInt(R.id.txtProRequired, "setBackgroundColor", ContextCompat.getColor(context, isTransparentBg ? R.color.transparent_color : R.color.appwidget_background_light));
                                    remoteViews.setInt(R.id.layoutSubstances, "setBackgroundColor", ContextCompat.getColor(context, isTransparentBg ? R.color.transparent_color : R.color.appwidget_substances_background_light));
                                    remoteViews.setTextColor(R.id.txtHydrationAmount, ContextCompat.getColor(context, R.color.light_on_surface_emphasis_high));
                                    remoteViews.setTextColor(R.id.txtTitleGoals, ContextCompat.getColor(context, R.color.light_on_surface_emphasis_medium));
                                    remoteViews.setTextColor(R.id.txtNoDropTypes, ContextCompat.getColor(context, R.color.light_on_surface_emphasis_disabled));
                                    remoteViews.setInt(R.id.layoutCupSizes, "setBackgroundColor", ContextCompat.getColor(context, isTransparentBg ? R.color.transparent_color : R.color.appwidget_textview_dark));
                                    remoteViews.setTextColor(R.id.txtHint, ContextCompat.getColor(context, R.color.light_on_surface_emphasis_high));
                                    remoteViews.setTextColor(R.id.txtSubHint, ContextCompat.getColor(context, R.color.light_on_surface_emphasis_high));
                                    remoteViews.setTextColor(R.id.txtSubstances,
                                            isTransparentBg ?
                                                    ContextCompat.getColor(context, R.color.light_on_surface_emphasis_high) :
                                                    ContextCompat.getColor(context, R.color.appwidget_info_light));
                                    remoteViews.setViewVisibility(R.id.bntPrev, isTransparentBg ? View.GONE : View.VISIBLE);
                                    remoteViews.setViewVisibility(R.id.imgNext, isTransparentBg ? View.VISIBLE : View.GONE);
                                }

                                // The two navigation intents share the provider class, the
                                // NEXT_PAGE action and the request code from
                                // getRequestCode(widgetId). Under filterEquals they match, so both
                                // buttons get the same PendingIntent and both advance to the next
                                // page.
                                final int requestCodePrev = WidgetRequestCodes.getRequestCode(widgetId);
                                Intent intentPrev = new Intent(context, HydrocoachViewFlipperAppWidgetProvider.class);
                                intentPrev.setAction("hydrocoach.action.NEXT_PAGE");
                                intentPrev.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                                remoteViews.setOnClickPendingIntent(R.id.bntPrev, PendingIntent.getBroadcast(context,
                                        requestCodePrev, intentPrev, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                                // FLAG_UPDATE_CURRENT refreshes the shared PendingIntent's extras
                                // with this widget's id.
                                final int requestCodeNext = WidgetRequestCodes.getRequestCode(widgetId);
                                Intent intentNext = new Intent(context, HydrocoachViewFlipperAppWidgetProvider.class);
                                intentNext.setAction("hydrocoach.action.NEXT_PAGE");
                                intentNext.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                                remoteViews.setOnClickPendingIntent(R.id.imgNext, PendingIntent.getBroadcast(context,
                                        requestCodeNext, intentNext, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

                                // The substances line combines the statistics_substances label, ":
                                // ", and totalAmount formatted in a new non-compact formatter.
                                final String title = context.getString(R.string.statistics_substances) + ": " + new AmountFormatter(hydrationState.getUnitType()).format(hydrationState.totalAmount);
                                remoteViews.setTextViewText(R.id.txtSubstances, title);

                                // Request code 3 with FLAG_UPDATE_CURRENT opens MainActivity with
                                // 9 from the substances strip.
                                PendingIntent pendingIntentInfo = PendingIntent.getActivity(context, 3, MainActivity.createIntent(context, 9), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                remoteViews.setOnClickPendingIntent(R.id.layoutSubstances, pendingIntentInfo);

                                // Live state: txtInfo and the pro notice are hidden and the
                                // substances strip is shown. The page panes keep the visibility
                                // set in the switch.
                                remoteViews.setViewVisibility(R.id.txtInfo, View.GONE);
                                remoteViews.setViewVisibility(R.id.txtProRequired, View.GONE);
                                remoteViews.setViewVisibility(R.id.layoutSubstances, View.VISIBLE);

                            } else {
                                // Without the pro features, every page pane and the substances
                                // strip are hidden, and only txtProRequired is visible.
                                remoteViews.setViewVisibility(R.id.txtInfo, View.GONE);
                                remoteViews.setViewVisibility(R.id.txtProRequired, View.VISIBLE);
                                remoteViews.setViewVisibility(R.id.layoutSubstances, View.GONE);
                                remoteViews.setViewVisibility(R.id.layoutPie, View.GONE);
                                remoteViews.setViewVisibility(R.id.layoutDrinkTypes, View.GONE);
                                remoteViews.setViewVisibility(R.id.layoutCupSizes, View.GONE);

                                // The notice opens MainActivity through
                                // createPendingIntentForRequest with 9, request 54 and 8.
                                remoteViews.setOnClickPendingIntent(R.id.txtProRequired, MainActivity.createPendingIntentForRequest(context, 9, 54, 8));
                            }

                        } else {
                            // Placeholder state before data is ready: everything except txtInfo is
                            // hidden.
                            remoteViews.setViewVisibility(R.id.txtInfo, View.VISIBLE);
                            remoteViews.setViewVisibility(R.id.txtProRequired, View.GONE);
                            remoteViews.setViewVisibility(R.id.layoutSubstances, View.GONE);
                            remoteViews.setViewVisibility(R.id.layoutPie, View.GONE);
                            remoteViews.setViewVisibility(R.id.layoutDrinkTypes, View.GONE);
                            remoteViews.setViewVisibility(R.id.layoutCupSizes, View.GONE);
                            // Tapping txtInfo opens MainActivity with 9 through request code 3.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 3, MainActivity.createIntent(context, 9), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            remoteViews.setOnClickPendingIntent(R.id.txtInfo, pendingIntent);

                        }

                        // Pushes the flipper views for this id. The collection refresh requests
                        // above were issued earlier, before this call.
                        appWidgetManager.updateAppWidget(widgetId, remoteViews);
                    }
                }
            }
        }
    }

}
